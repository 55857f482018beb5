/*
 * Loads one stored reading's date, time and three values from the starting intent into pickers,
 * lets the user change them, and then rewrites, deletes or leaves that row through
 * BpReadingsDbAdapter. The date and time live in five int fields that both picker dialogs update
 * and that updateDateTime shows on the two buttons. Update and Delete share finishIf, which ends
 * the screen with RESULT_OK only when the database call reports success and otherwise keeps it
 * open with a toast; Cancel finishes without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.elretor.healthapps.bpreportfree;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elretor.utilities.uicomponents.NumberPicker;

import java.text.DateFormat;
import java.util.GregorianCalendar;

/**
 * Edits the reading that ReadingsListActivity hands in as extras. Update stores the change and
 * Delete removes the reading, both ending with RESULT_OK; Cancel leaves it as it is.
 */
public class EditReadingActivity extends Activity {
    /**
     * Opened in onCreate and closed in onDestroy; every button handler uses it, so it must stay
     * open while the screen is alive.
     */
    private BpReadingsDbAdapter mDbHelper;
    private long mRowId;
    private int mYear;
    /**
     * Zero-based month, as DatePickerDialog and GregorianCalendar both expect: 0 is January.
     */
    private int mMonth;
    private int mDay;
    /**
     * Hour of day in 24-hour form, 0 to 23, as TimePickerDialog reports it.
     */
    private int mHour;
    private int mMinute;

    private Button dateButton;
    private Button timeButton;
    NumberPicker txtSystolic;
    NumberPicker txtDiastolic;
    NumberPicker txtHeartRate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_reading);
        mDbHelper = new BpReadingsDbAdapter(this);
        mDbHelper.open();

        Bundle extras = getIntent().getExtras();
        // A missing extra reads as 0, so the row id, date parts and values fall back to zero.
        mRowId = extras.getInt("rowId");
        mYear = extras.getInt("year");
        mMonth = extras.getInt("month");
        mDay = extras.getInt("day");
        mHour = extras.getInt("hour");
        mMinute = extras.getInt("minute");
        txtSystolic = (NumberPicker) findViewById(R.id.idSystolic);
        txtSystolic.setCurrent(extras.getInt("systolic"));
        txtDiastolic = (NumberPicker) findViewById(R.id.idDiastolic);
        txtDiastolic.setCurrent(extras.getInt("diastolic"));
        txtHeartRate = (NumberPicker) findViewById(R.id.idHeartRate);
        txtHeartRate.setCurrent(extras.getInt("pulse"));

        dateButton = (Button) findViewById(R.id.pickDate);
        dateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DatePickerDialog(EditReadingActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mYear = year;
                        mMonth = monthOfYear;
                        mDay = dayOfMonth;
                        updateDateTime();
                    }
                }, mYear, mMonth, mDay).show();
            }
        });
        timeButton = (Button) findViewById(R.id.pickTime);
        timeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens at the current fields; the false last argument asks for a 12-hour clock,
                // yet onTimeSet still reports a 0 to 23 hour.
                new TimePickerDialog(EditReadingActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        mHour = hourOfDay;
                        mMinute = minute;
                        updateDateTime();
                    }
                }, mHour, mMinute, false).show();
            }
        });
        // Must run after both buttons are found, since it writes their text; it shows the
        // reading's own date and time before any dialog opens.
        updateDateTime();

        findViewById(R.id.updateButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Builds the date text from the five fields as they stand now, so a date or time
                // changed in a dialog is saved along with the picker values.
                String reading_date = BpReadingsActivity.readingDate(mYear, mMonth, mDay, mHour, mMinute);
                finishIf(mDbHelper.updateBpReading(mRowId, reading_date, txtSystolic.getCurrent(),
                        txtDiastolic.getCurrent(), txtHeartRate.getCurrent()), "Failed to update reading.");
            }
        });
        findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishIf(mDbHelper.deleteBpReading(mRowId), "Failed to delete reading.");
            }
        });
        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Shows the date and time in the same styles as the reading rows.
    private void updateDateTime() {
        // Example: mMonth 2, mDay 1, mHour 20 and mMinute 30 give a March date and an evening
        // time, in the MEDIUM date and SHORT time styles of the default locale.
        GregorianCalendar when = new GregorianCalendar(mYear, mMonth, mDay, mHour, mMinute);
        dateButton.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(when.getTime()));
        timeButton.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(when.getTime()));
    }

    /**
     * Success sets RESULT_OK before finish so the caller learns that the row changed; failure
     * leaves the screen open with the edits intact, so the user can try again or cancel.
     */
    private void finishIf(boolean changed, String failure) {
        if (changed) {
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), failure, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the open in onCreate.
        mDbHelper.close();
    }
}
