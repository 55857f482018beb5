/*
 * Provides the blood pressure settings screen, where the user edits the good systolic and
 * diastolic ranges, a phone number and an email address, dials the number and emails exported
 * readings. onCreate binds the views, fills the fields from the GlobalVariables application
 * object, and wires three button handlers. Saving writes each value twice, once into
 * GlobalVariables for the running app and once into SharedPreferences for later launches. Emailing
 * calls saveReadingsToAFile, which writes a CSV and an HTML copy of every database reading. It
 * then parses the file path back out of the returned status message. The database adapter is
 * opened in onCreate and closed in onDestroy.
 */
package com.elretor.healthapps.bpreportfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Uses the application context cast to GlobalVariables, so the manifest must declare that class as
 * the application.
 */
public class SettingsActivity extends Activity {

	/**
	 * Holds in-memory preference values that other screens read; saves update it alongside the
	 * preferences file.
	 */
	GlobalVariables globalVars;
	private SharedPreferences preferences;	
	/**
	 * Editor created once in onCreate and reused by every save; changes reach disk only when
	 * commit is called.
	 */
	private SharedPreferences.Editor editor;
	
	EditText txtGoodSysLow;
	EditText txtGoodSysHigh;
	EditText txtGoodDiaLow;
	EditText txtGoodDiaHigh;
	EditText phoneNumber;
	EditText email;
	
	/**
	 * These four values are not fallbacks: validValues uses them as the outer bounds the user's
	 * good range must stay within.
	 */
	private final int DEFAULT_GOOD_SYS_LOW = 110;
	private final int DEFAULT_GOOD_SYS_HIGH = 130;
	private final int DEFAULT_GOOD_DIA_LOW = 70;
	private final int DEFAULT_GOOD_DIA_HIGH = 90;
	
	/**
	 * Preference keys shared by GlobalVariables and SharedPreferences, so both stores must use the
	 * same spelling.
	 */
	private final String STRING_GOOD_SYS_LOW = "goodSysLow";
	private final String STRING_GOOD_SYS_HIGH = "goodSysHigh";
	private final String STRING_GOOD_DIA_LOW = "goodDiaLow";
	private final String STRING_GOOD_DIA_HIGH = "goodDiaHigh";

	private final String STRING_PHONE_NUMBER = "phoneNumber";
	private final String STRING_EMAIL = "email";

	/**
	 * Opened in onCreate and closed in onDestroy; saveReadingsToAFile depends on it being open.
	 */
	private BpReadingsDbAdapter mDbHelper;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		globalVars = (GlobalVariables) getApplicationContext();
		preferences = getSharedPreferences(globalVars.getPreferencesFileName(), MODE_PRIVATE);
		
		//To set the colors
		int [] gradientColors = globalVars.getGradientColors();
		// Each row is a three-colour gradient where only the middle entry is set; Java zero-fills
		// the ends, and 0 is fully transparent ARGB, so each label's category colour fades out
		// toward both edges.
		int [][] gradientArray = new int[6][3];
		
		// Row index matches the gradientColors index, so categories 0 to 5 map in order to hypo,
		// good, preHyper, stage1Hyper, stage2Hyper and hyperCrisis.
		gradientArray[0][1] = gradientColors[0];
		TextView hypo = (TextView)this.findViewById(R.id.hypo);
		hypo.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradientArray[0]));
		
		gradientArray[1][1] = gradientColors[1];
		TextView good = (TextView)this.findViewById(R.id.good);
		good.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradientArray[1]));
		
		gradientArray[2][1] = gradientColors[2];				
		TextView preHyper = (TextView)this.findViewById(R.id.preHyper);
		preHyper.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradientArray[2]));

		gradientArray[3][1] = gradientColors[3];				
		TextView stage1Hyper = (TextView)this.findViewById(R.id.stage1Hyper);
		stage1Hyper.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradientArray[3]));
		
		gradientArray[4][1] = gradientColors[4];				
		TextView stage2Hyper = (TextView)this.findViewById(R.id.stage2Hyper);
		stage2Hyper.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradientArray[4]));

		gradientArray[5][1] = gradientColors[5];				
		TextView hyperCrisis = (TextView)this.findViewById(R.id.hyperCrisis);
		hyperCrisis.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradientArray[5]));
		
		//Open the readings database
        mDbHelper = new BpReadingsDbAdapter(this);
        mDbHelper.open();

		
		editor = preferences.edit();		
		
		txtGoodSysLow = (EditText) findViewById(R.id.editSystolicLow);					
		// toString assumes getPreference returns a non-null value for every key loaded here.
		txtGoodSysLow.setText(globalVars.getPreference(STRING_GOOD_SYS_LOW).toString());		      	
		
		txtGoodSysHigh = (EditText) findViewById(R.id.editSystolicHigh);					
		txtGoodSysHigh.setText(globalVars.getPreference(STRING_GOOD_SYS_HIGH).toString());		      	
		
		txtGoodDiaLow = (EditText) findViewById(R.id.editDiastolicLow);					
		txtGoodDiaLow.setText(globalVars.getPreference(STRING_GOOD_DIA_LOW).toString());		      	
		
		txtGoodDiaHigh = (EditText) findViewById(R.id.editDiastolicHigh);					
		txtGoodDiaHigh.setText(globalVars.getPreference(STRING_GOOD_DIA_HIGH).toString());		

		phoneNumber = (EditText) findViewById(R.id.call);					
		phoneNumber.setText(globalVars.getPreference(STRING_PHONE_NUMBER).toString());		
		
		email = (EditText) findViewById(R.id.email);					
		email.setText(globalVars.getPreference(STRING_EMAIL).toString());		
		
		//Call
		ImageButton btnCall = (ImageButton) findViewById(R.id.btnCall);
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to press
        // call.
        btnCall.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		try {
        			// A blank or whitespace-only number shows a prompt instead of opening the
        			// dialer.
        			if(phoneNumber.getText() != null && phoneNumber.getText().toString() != null
        					&& !phoneNumber.getText().toString().trim().equals("")) {
						    Intent callIntent = new Intent(Intent.ACTION_DIAL);
					        callIntent.setData(Uri.parse("tel:" + phoneNumber.getText().toString()));
					        startActivity(callIntent);        				        				      				
        			} else {
        				Toast.makeText(getApplicationContext(), "Enter phonenumber to call!", Toast.LENGTH_LONG).show();
        			}
        		} catch (ActivityNotFoundException e) {
        			Log.e("Blood Pressure Report ", "Call failed", e);
        		}        		
        	}
        });
        
		Button btnSaveSettings = (Button) findViewById(R.id.saveSettings);

		btnSaveSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	try {
            		
					// A field that is empty or not a whole number makes parseInt throw
					// NumberFormatException, which the catch below turns into the failure toast
					// and dialog.
					int goodSysLow = Integer.parseInt(txtGoodSysLow.getText().toString());
					int goodSysHigh = Integer.parseInt(txtGoodSysHigh.getText().toString());
					int goodDiaLow = Integer.parseInt(txtGoodDiaLow.getText().toString());
					int goodDiaHigh = Integer.parseInt(txtGoodDiaHigh.getText().toString());

					if(validValues(goodSysLow, goodSysHigh, goodDiaLow, goodDiaHigh)) {
						
						// The in-memory value and the preferences editor are updated together so
						// the running app and the next launch see the same numbers.
						globalVars.setPreference(STRING_GOOD_SYS_LOW, goodSysLow);
						editor.putInt(STRING_GOOD_SYS_LOW, goodSysLow); 
						globalVars.setPreference(STRING_GOOD_SYS_HIGH, goodSysHigh);
						editor.putInt(STRING_GOOD_SYS_HIGH, goodSysHigh);
						
						globalVars.setPreference(STRING_GOOD_DIA_LOW, goodDiaLow);
						editor.putInt(STRING_GOOD_DIA_LOW, goodDiaLow);
						globalVars.setPreference(STRING_GOOD_DIA_HIGH, goodDiaHigh);
						editor.putInt(STRING_GOOD_DIA_HIGH, goodDiaHigh);

						globalVars.setPreference(STRING_PHONE_NUMBER, phoneNumber.getText().toString());
						editor.putString(STRING_PHONE_NUMBER, phoneNumber.getText().toString());
						
						globalVars.setPreference(STRING_EMAIL, email.getText().toString());
						editor.putString(STRING_EMAIL, email.getText().toString());
						
        				// One commit after all puts writes the six values in a single batch.
        				editor.commit();
        				
						Toast.makeText(getApplicationContext(), "Settings Saved Successfully!", Toast.LENGTH_LONG).show();
					}
					
				} catch (Exception ex) {
					Toast.makeText(getApplicationContext(), "Failed to save settings", Toast.LENGTH_LONG).show();
					AlertDialog.Builder alertbox = new AlertDialog.Builder(SettingsActivity.this);
				    alertbox.setMessage("Failed to save settings." + ex.toString());
				    
				    alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				 
				    public void onClick(DialogInterface arg0, int arg1) {
				 
				       }
				    });
				     
				    // display box
				    alertbox.show();
				}
            	
            }
            
            // Checks run in order and stop at the first failure, so only one message shows per
            // save. For example, systolic 115 to 125 and diastolic 75 to 85 pass. Systolic low 100
            // fails the first check, and the diastolic values are not examined. Low equal to high,
            // such as 120 to 120, is accepted.
            private boolean validValues(int goodSysLow, int goodSysHigh, int goodDiaLow, int goodDiaHigh) {
            	
            	boolean valid = true;
            	
            	// Only the outer limits are tested here: low may not drop below 110 and high may
            	// not exceed 130; ordering is checked next.
            	if(goodSysLow < DEFAULT_GOOD_SYS_LOW || goodSysHigh > DEFAULT_GOOD_SYS_HIGH) {
            		valid = false;
            		Toast.makeText(getApplicationContext(), 
            				"Good Systalic range should be in the range : "
            				+ DEFAULT_GOOD_SYS_LOW + " - " + DEFAULT_GOOD_SYS_HIGH  
            				, Toast.LENGTH_LONG).show();
            	} else if(goodSysLow > goodSysHigh) {
            		valid = false;
            		Toast.makeText(getApplicationContext(), "Systalic Low should be less than Systalic High", Toast.LENGTH_LONG).show();
            	} else if(goodDiaLow < DEFAULT_GOOD_DIA_LOW || goodDiaHigh > DEFAULT_GOOD_DIA_HIGH) {
            		valid = false;
            		Toast.makeText(getApplicationContext(), 
            				"Good Diastolic range should be in the range : "
            				+ DEFAULT_GOOD_DIA_LOW + " - " + DEFAULT_GOOD_DIA_HIGH  
            				, Toast.LENGTH_LONG).show();
            	} else if(goodDiaLow > goodDiaHigh) {
            		valid = false;
            		Toast.makeText(getApplicationContext(), "Diastolic Low should be less than Diastolic High", Toast.LENGTH_LONG).show();
            	}
            	
            	return valid;
            }
        });
		
		//emailing
		ImageButton btnEmail = (ImageButton) findViewById(R.id.btnEmail);
        btnEmail.setOnClickListener(new View.OnClickListener() {
        	
        	// Preference keys for the email quota: the allowed number of sends and how many have
        	// been used so far.
        	private final String STRING_NUM_E_MAILS = "numEmails";
        	private final String STRING_CUR_NUM_E_MAILS = "curNumEmails";
        	
        	public void onClick(View v) {
        		
        		if(email.getText() != null && email.getText().toString() != null
    					&& !email.getText().toString().trim().equals("")) {
        			
					GlobalVariables globalVars  = (GlobalVariables) getApplicationContext();
					SharedPreferences settings = getSharedPreferences(globalVars.getPreferencesFileName(), Activity.MODE_PRIVATE);
					
					// Unboxing assumes both quota preferences hold Integer values; a null or
					// non-Integer value throws here.
					int allowedNumberOfEmails = (Integer) globalVars.getPreference(STRING_NUM_E_MAILS);						
					int currentNumberOfEmails = (Integer) globalVars.getPreference(STRING_CUR_NUM_E_MAILS);						
					
					//code for limited e-mailing
					if(currentNumberOfEmails >= allowedNumberOfEmails) {
						Toast.makeText(getApplicationContext(), "Lite version only supports e-mailing of BPReport data 3 times." +
								"\nPlease buy full version of BP Report for unlimited emailing of your data.", 
								Toast.LENGTH_LONG).show();
					}else {					
						String statusMessage = saveReadingsToAFile();					
						// Success is detected by the message prefix. The path is the text after
						// the first colon: "Readings are saved to : /x/bpreadings.csv" splits into
						// "Readings are saved to " and " /x/bpreadings.csv", and trim leaves
						// "/x/bpreadings.csv", whose HTML twin is "/x/bpreadings.html".
						if(statusMessage.matches("Readings are saved to :.*")) {
							String csvFileName = statusMessage.split(":")[1].trim();
							String htmlFileName = csvFileName.replaceAll("csv", "html");
							
							File f = new File(csvFileName);
							File htmlf = new File(htmlFileName);
							
							Intent ei = new Intent(Intent.ACTION_SEND_MULTIPLE);
							ei.setType("plain/text");
							ei.putExtra(Intent.EXTRA_EMAIL, new String[]{email.getText().toString()});
							ei.putExtra(Intent.EXTRA_SUBJECT, "e-mailing : " + f.getName() + "," + htmlf.getName());
							ArrayList<Uri> uris = new ArrayList<Uri>();
							uris.add(Uri.fromFile(f));
							uris.add(Uri.fromFile(htmlf));
							ei.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
							// The chooser opens asynchronously, so the count below is increased as
							// soon as it is shown, whether or not an email is actually sent.
							startActivity(Intent.createChooser(ei, "Email files"));
							
							// A separate editor from the activity field, bound to a freshly
							// fetched preferences object for the same file.
							SharedPreferences.Editor editor = settings.edit();
					          
					        //Increase the count of current number of times, email to be used.
							editor.putInt(STRING_CUR_NUM_E_MAILS, currentNumberOfEmails + 1);
							globalVars.setPreference(STRING_CUR_NUM_E_MAILS, currentNumberOfEmails + 1);
					
							editor.commit();
							
							//Displaying the current count of e-mails
							Toast.makeText(getApplicationContext(), "You have used " + (currentNumberOfEmails + 1) + " chances of 3 to send e-mail." +
									"\nPlease buy full version of BP Report for unlimited emailing of your data.", 
									Toast.LENGTH_LONG).show();
						} else {
							// Any status message without the success prefix, such as the storage
							// or IO failure text, is shown to the user as is.
							AlertDialog.Builder alertbox = new AlertDialog.Builder(SettingsActivity.this);
						    alertbox.setMessage(statusMessage);
						    
						    alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						 
						    public void onClick(DialogInterface arg0, int arg1) {
						 
						       }
						    });
						     
						    // display box
						    alertbox.show();
						}
					}
        		} else {
					Toast.makeText(getApplicationContext(), "Enter email address to email!", Toast.LENGTH_LONG).show();
				}        		
        	}
        });
		
	}
	
	/**
	 * Returns a status string instead of throwing: success text with the CSV path, or a failure
	 * description. The email handler relies on the exact success prefix, so changing that wording
	 * breaks emailing.
	 */
	protected String saveReadingsToAFile() {
		String result = null;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		// Writing is attempted only when storage is fully mounted; read-only and every other state
		// produce the failure message.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
		    mExternalStorageWriteable = false;
		} else {
		    // Something else is wrong. It may be one of many other states, but all we need to
		    //  know is we can neither read nor write
		    mExternalStorageWriteable = false;
		}

		if(!mExternalStorageWriteable)  {
			result = "Failed to save readings. Can not write to external storage.";
		} else {
			final String FILENAME = getExternalStorageFileName();
			// The HTML file sits beside the CSV with csv replaced by html in the name.
			final String HTML_FILENAME = FILENAME.replaceAll("csv", "html");
			
			try {
				// FileWriter replaces any existing file, so each export overwrites the previous
				// one; a missing parent directory raises an IOException handled by the outer
				// catch.
				BufferedWriter out = new BufferedWriter(new FileWriter(FILENAME));
				BufferedWriter outHtml = new BufferedWriter(new FileWriter(HTML_FILENAME));
				
				// Null bounds are passed for the range, and every row the cursor returns is
				// exported in cursor order.
				Cursor cursor = mDbHelper.fetchAllReadingsInARange(null, null);
				startManagingCursor(cursor);
				// On an empty result moveToFirst leaves the cursor after the last row, so only
				// headers and footers are written.
				cursor.moveToFirst();
				out.write("Date,Systolic,Diastolic,Pulse\n");
				outHtml.write("<HTML><HEAD><TITLE>Blood Pressure (BP) Report</TITLE></HEAD><BODY>\n");
				outHtml.write("<TABLE BORDER=\"true\"><TR><TH>Date</TH><TH>Systolic</TH><TH>Diastolic</TH><TH>Pulse</TH></TR>\n");

				while(cursor.isAfterLast() == false) {
					String dateTime = cursor.getString(cursor.getColumnIndex("created_date"));
					//Validate datetime format
					SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						iso8601Format.parse(dateTime);
					} catch (ParseException e) {
					}					
					
					// A value the cursor cannot supply stays null and is written as the text
					// "null".
					String systolic = null, diastolic = null, pulseRate = null;
					try {
						systolic = cursor.getString(cursor.getColumnIndex("systolic"));
						Integer.parseInt(systolic);
						
						diastolic = cursor.getString(cursor.getColumnIndex("diastolic"));
						Integer.parseInt(diastolic);
						
						pulseRate = cursor.getString(cursor.getColumnIndex("heart_rate"));
						Integer.parseInt(pulseRate);
					} catch (Exception e) {
					} 
					
					String line = dateTime + "," + systolic + "," + diastolic + "," + pulseRate + "\n" ;
					// A failed row write is printed and the save reports failure.
					try {
						//write to csv file
						out.write(line);
						//write to html file
						line = "<TR><TD>" +dateTime + "</TD><TD>" + systolic + "</TD><TD>" + diastolic + "</TD><TD>" + pulseRate + "</TD></TR>\n" ;
						outHtml.write(line);
					} catch (IOException e) {
						e.printStackTrace();
						// Rethrowing ends the loop and reaches the outer catch, so the streams and
						// cursor are not closed by the code below.
						throw e;
					}

					cursor.moveToNext();
				}

				out.close();
				//write to html file
				outHtml.write("</BODY></HTML>\n");
				outHtml.close();
				stopManagingCursor(cursor);
				cursor.close();
				// This wording is the success marker the email handler matches on.
				result = "Readings are saved to : " + FILENAME;
			} catch (IOException e) {
				e.printStackTrace();
				result = "Failed to save readings " + e.toString();
			}
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mDbHelper.close();
	}

	/**
	 * A single fixed path under the app's folder on external storage, so exports share one file
	 * name.
	 */
	protected String getExternalStorageFileName() {
		return  Environment.getExternalStorageDirectory() + 
				"/Android/data/com.elretor.healthapps.bpreportfree/files/" + 
				"bpreadings.csv";
	}

	/**
	 * A null date means now. The result joins the date and time parts with an underscore, giving a
	 * pattern like yyyy-MM-dd_hh-mm-ss.
	 */
	private static final String getFileTimestamp (Date d) {
		//get timestamp
		if (d == null) d = new Date(); //today's date

		return getDate(d) + "_" + getTime(d);
	}

	private static final String getDate (Date d) {
		SimpleDateFormat df = new SimpleDateFormat ("yyyy-MM-dd");

		return df.format(d);
	}

	private static final String getTime (Date d) {
		// hh is the 12-hour clock with no AM or PM marker, so 15:05:09 formats as 03-05-09, the
		// same as 03:05:09 in the morning.
		SimpleDateFormat df = new SimpleDateFormat ("hh-mm-ss");

		return df.format(d);
	}
}
