/*
 * Main screen for entering a blood-pressure reading and viewing the newest five. onCreate opens
 * the database adapter, then seeds the date, time and three number pickers. These come either from
 * the launching intent's extras or from the current clock and the latest stored reading. It then
 * binds a BpCursorAdapter over the top five rows. The date and time dialogs write back into the
 * shared mYear to mMinute fields and refresh the button labels. The add button or menu item reads
 * the pickers and those fields, formats them with readingDate, inserts through mDbHelper and
 * requeries the list. The database must be open before any query and is closed in onDestroy.
 */
package com.elretor.healthapps.bpreportfree;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elretor.utilities.uicomponents.NumberPicker;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class BpReadingsActivity extends ListActivity {
    public static final int INSERT_ID = Menu.FIRST;
    private BpReadingsDbAdapter mDbHelper;
    private int mYear;
    private int mMonth;
    private int mDay;

    NumberPicker txtSystolic;
    NumberPicker txtDiastolic;
    NumberPicker txtHeartRate;
    private int mReadingNumber = 1;
    private BpCursorAdapter bpReadingsAdapter;

    private Button addButton;
    private Button dateButton;
    private Button timeButton;
    private int mHour;
    private int mMinute;
    /**
     * Ids passed to showDialog; onCreateDialog and onPrepareDialog both switch on these values.
     */
    static final int TIME_DIALOG_ID = 0;
    static final int DATE_DIALOG_ID = 1;
    private int mHeartRate;
    private int mDiastolic;
    private int mSystolic;
    /**
     * Short names indexed by the 0-based Calendar month kept in mMonth, so 0 shows Jan and 11
     * shows Dec.
     */
    private String months[] = { "Jan", "Feb", "Mar", "Apr",
    "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };


  // the callback received when the user "sets" the time in the dialog
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
      new TimePickerDialog.OnTimeSetListener() {
          // Stores the 24-hour hour the picker reports, then relabels the time button; readingDate
          // later uses this hour unchanged.
          public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
              mHour = hourOfDay;
              mMinute = minute;
              updateTime();
          }
      };

   // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener =
    	    new DatePickerDialog.OnDateSetListener() {
    	 		// monthOfYear arrives 0-based like Calendar.MONTH, so it can index months
    	 		// directly, and readingDate adds one when saving.
    	 		public void onDateSet(DatePicker view, int year,
    	            int monthOfYear, int dayOfMonth) {
    	    	        mYear = year;
    	    	        mMonth = monthOfYear;
    	    	        mDay = dayOfMonth;
    	    	        updateDate();
    	    	    }
    	    	};
    	/**
    	 * Builds each managed dialog from the current fields; the false flag makes the time picker
    	 * use a 12-hour display. Unknown ids yield null.
    	 */
    	protected Dialog onCreateDialog(int id) {
    	    Dialog dialog;
    	    switch(id) {
    	    case TIME_DIALOG_ID:
    	        dialog = new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, false);
    	        break;
    	    case DATE_DIALOG_ID:
    	        dialog = new DatePickerDialog(this,
    	                    mDateSetListener,
    	                    mYear, mMonth, mDay);
    	        break;
    	    default:
    	        dialog = null;
    	    }
    	    return dialog;
    	}

    	/**
    	 * After its first creation a managed dialog is reused, so this pushes the latest fields
    	 * into it each time it is shown. Without it, a reopened picker would show the values it
    	 * was first built with.
    	 */
    	protected void onPrepareDialog(int id, Dialog dialog) {
    	    switch(id) {
    	    case TIME_DIALOG_ID:
    	        ((TimePickerDialog) dialog).updateTime(mHour, mMinute);
    	        break;
    	    case DATE_DIALOG_ID:
    	        ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
    	        break;
    	    }
    	}
    	  /**
    	   * Zero-pads a value to two digits for the time label: 7 gives "07" and 12 gives "12".
    	   */
    	  private static String pad(int c) {
    	       if (c >= 10)
    	           return String.valueOf(c);
    	       else
    	           return "0" + String.valueOf(c);
    	   }
          // updates the date shown on the date button
    	    private void updateDate() {
    	    	// The label reads month, day, a comma, the year and a trailing space; mMonth 2 and
    	    	// mDay 5 give "Mar 5, " followed by the year.
    	    	dateButton
    	    	.setText(
    	            new StringBuilder()
    	            .append(months[mMonth]).append(" ")
    	            .append(mDay).append(", ")
    	            .append(mYear).append(" "));
    	    }
         // updates the time shown on the time button
         private void updateTime() {

    	        // mHour % 12 maps both 0 and 12 to "00", so 13:05 shows "01:05pm" and 00:30 shows
    	        // "00:30am".
    	        String setText = pad(mHour % 12) + ":" +
    	        pad(mMinute);
    	        // Integer division gives 0 for hours 0 to 11, which are labelled am; hours 12 to
    	        // 23 are labelled pm.
    	        if(mHour / 12 == 0)
    	        	//AM
    	        	timeButton.setText(new StringBuilder().append(setText).append("am"));
    	        else
    	        	//PM
    	        	timeButton.setText(new StringBuilder().append(setText).append("pm"));
    	    }
  	@Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);


        setContentView(R.layout.home_tab);
        // The database adapter is opened before setNumberPickerValues and fillData, because both
        // of them query it.
        mDbHelper = new BpReadingsDbAdapter(this);
        mDbHelper.open();

        Date currentDate = new Date();
        Calendar cal = Calendar.getInstance();
        Bundle extras = getIntent().getExtras();
        // With no extras the screen starts at the current moment. Otherwise all five date and time
        // parts come from the intent, and any missing key reads as 0.
        if (extras == null) {
            mYear = cal.get(Calendar.YEAR);
            mMonth = cal.get(Calendar.MONTH);
            mDay = cal.get(Calendar.DAY_OF_MONTH);
            // Hour and minute come from a Date created at nearly the same moment as the Calendar,
            // in 24-hour form.
            mHour = currentDate.getHours();
            mMinute = currentDate.getMinutes();
        }else{
            mYear = extras.getInt("year");
            mMonth = extras.getInt("month");
            mDay = extras.getInt("day");
            mHour = extras.getInt("hour");
            mMinute = extras.getInt("minute");
        }
        // The buttons must be bound before updateDate and updateTime run, because those methods
        // write the button labels.
        dateButton = (Button) findViewById(R.id.pickDate);
        dateButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            showDialog(DATE_DIALOG_ID);
        }
    });

     // display the current date
     updateDate();

    timeButton = (Button) findViewById(R.id.pickTime);
    timeButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            showDialog(TIME_DIALOG_ID);
        }
    });

    // update the label with the current time
    updateTime();
    txtSystolic = (NumberPicker) this.findViewById(R.id.idSystolic);
    txtDiastolic = (NumberPicker) this.findViewById(R.id.idDiastolic);
    txtHeartRate = (NumberPicker) this.findViewById(R.id.idHeartRate);
    // Runs after the pickers are looked up; it returns early if any of the three is missing from
    // the layout.
    setNumberPickerValues(extras);
    // Only the systolic and diastolic pickers are given a speed of 100; the heart-rate picker
    // keeps its own setting.
    txtSystolic.setSpeed(100);
    txtDiastolic.setSpeed(100);
    addButton = (Button) findViewById(R.id.addButton);
    addButton.setOnClickListener(new View.OnClickListener() {

        public void onClick(View v) {

            createBpReading();
        }
    });
    ListView lView = (ListView)findViewById(android.R.id.list);
    // The row divider is a 2-pixel band that fades from transparent to green and back.
    int colors []= {Color.TRANSPARENT, Color.GREEN, Color.TRANSPARENT};
    lView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
    lView.setDividerHeight(2);
    // fillData must run before any reading is added, because createBpReading requeries the cursor
    // of the adapter it creates.
    fillData();
    // Ensures the app's files directory on external storage exists before anything is written
    // there.
    String dirName = Environment.getExternalStorageDirectory() + "/Android/data/com.elretor.healthapps.bpreportfree/files/";
    checkAndMakeDir(dirName);
    // Hides any soft keyboard tied to the pickers' windows, then gives focus to the add button.
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(txtSystolic.getWindowToken(), 0);
    imm.hideSoftInputFromWindow(txtDiastolic.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    imm.hideSoftInputFromWindow(txtHeartRate.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

    addButton.requestFocus();
}

    /**
     * Prefills the pickers. Without extras the values come from the newest stored reading; with
     * extras they come from the keys systolic, diastolic and pulse. On an empty table or an
     * unparsable value, the inner catch sets 120/80 with a pulse of 70. The outer catch drops any
     * other failure and leaves the pickers as they were.
     */
    private void setNumberPickerValues(Bundle extras) {
        if(txtSystolic == null || txtDiastolic == null || txtHeartRate == null){
            return;
        }
        try{
            if (extras == null) {
                Cursor cursor = mDbHelper.fetchTopNReadings(1);
                cursor.moveToFirst();
                // startManagingCursor ties this cursor to the activity lifecycle, so it is not
                // closed here.
                startManagingCursor(cursor);
                if (cursor != null) {
                    try{
                        String systolic = cursor.getString(cursor.getColumnIndex(BpReadingsDbAdapter.KEY_SYSTOLIC));

                        txtSystolic.setCurrent(Integer.parseInt(systolic));
                        String diastolic = cursor.getString(cursor.getColumnIndex(BpReadingsDbAdapter.KEY_DIASTOLIC));
                        txtDiastolic.setCurrent(Integer.parseInt(diastolic));
                        String pulseRate = cursor.getString(cursor.getColumnIndex(BpReadingsDbAdapter.KEY_HEART_RATE));
                        txtHeartRate.setCurrent(Integer.parseInt(pulseRate));
                    }catch(Exception ex){
                        //This could happen.. nulls, etc
                        txtSystolic.setCurrent(120);
                        txtDiastolic.setCurrent(80);
                        txtHeartRate.setCurrent(70);
                    }
                }else {
                    txtSystolic.setCurrent(120);
                    txtDiastolic.setCurrent(80);
                    txtHeartRate.setCurrent(70);
                }

               }else {
            // values passed in through the intent extras
            txtSystolic.setCurrent(extras.getInt("systolic"));
            txtDiastolic.setCurrent(extras.getInt("diastolic"));
            txtHeartRate.setCurrent(extras.getInt("pulse"));
        }
            }catch(Exception ex){
            //This could happen.. nulls, etc
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the database helper opened in onCreate; no cursor from it should be used after
        // this point.
        mDbHelper.close();
    }

   /**
    * Accepts a path with or without a trailing slash. A directory that already exists is left as
    * it is; otherwise the directory and any missing parents are created.
    */
   public static void checkAndMakeDir(String aDirPath)
   {
       String xDirPath = aDirPath;
       if (!xDirPath.endsWith("/"))
           xDirPath = xDirPath + "/";

       File xDirPathObject = new File(xDirPath);

       if(!xDirPathObject.exists()){
           xDirPathObject.mkdirs();
       }
   }

 /**
  * Saves the picker values with the date and time fields. Above 20 stored rows, a notice and the
  * upcoming reading number are shown; at 30 or more rows the insert is skipped. For example, 25
  * rows shows number 26 and saves, while 30 rows shows 31 and returns. An insert result of -1
  * means failure; otherwise the list cursor is requeried so the new row appears if it is among the
  * newest five.
  */
 private void createBpReading() {
   mSystolic = txtSystolic.getCurrent();
   mDiastolic = txtDiastolic.getCurrent();
   mHeartRate = txtHeartRate.getCurrent();
   String reading_date = readingDate(mYear, mMonth, mDay, mHour, mMinute);
   long numRecords = mDbHelper.countRecords();
   if(numRecords > 20){
       Toast.makeText(getApplicationContext(), "Lite version supports only upto 30 readings.\nPlease buy BP Report regular version for unlimited usage.", Toast.LENGTH_LONG).show();
       if(numRecords >=30){
           Toast.makeText(getApplicationContext(), "This is the reading number : " + (numRecords+1) +".\nNOT saved!", Toast.LENGTH_SHORT).show();
           return;
       }
       Toast.makeText(getApplicationContext(), "This is the reading number : " + (numRecords+1), Toast.LENGTH_SHORT).show();
   }
   if(mDbHelper.createBpReading(reading_date, mSystolic, mDiastolic, mHeartRate) == -1){
   Toast.makeText(getApplicationContext(), "Failed to add reading.", Toast.LENGTH_LONG).show();
   } else{
       bpReadingsAdapter.getCursor().requery();
       Toast.makeText(getApplicationContext(), "BP Reading added successfully!", Toast.LENGTH_LONG).show();
   }

 }
 /**
  * Written as yyyy-MM-dd HH:mm:00 with the month made 1-based, so month 0 becomes 01.
  * Fixed-width padding keeps text order equal to time order for the created_date sorts.
  */
 static String readingDate(int year, int month, int day, int hour, int minute) {
   return new StringBuilder().append(Integer.toString(year)).append("-").append(String.format("%02d", month+1)).append("-")
   .append(String.format("%02d",day)).append(" ").append(String.format("%02d", hour)).append(":").append(String.format("%02d", minute)).append(":").append("00").toString();
 }
 @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds a single item, INSERT_ID, which onOptionsItemSelected routes to createBpReading,
        // just as the add button does.
        menu.add(0, INSERT_ID, 0, R.string.menu_insert);
        return true;
    }
 @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       switch(item.getItemId()) {
           case INSERT_ID:
           createBpReading();
                return true;
       }

        return super.onOptionsItemSelected(item);
    }
 // only the latest readings are listed

    private void fillData() {

        // Asks for five rows with the newest created_date first. The order is correct because
        // dates are stored as fixed-width text.
        Cursor c = mDbHelper.fetchTopNReadings(5);
        startManagingCursor(c);
        bpReadingsAdapter = new BpCursorAdapter(this, c);

        setListAdapter(bpReadingsAdapter);
    }

}
