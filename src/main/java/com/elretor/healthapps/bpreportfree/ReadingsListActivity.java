/*
 * Shows every stored blood-pressure reading in a list, opens an edit screen for a tapped row, and
 * exports all readings to a CSV file plus a matching HTML table on external storage. onCreate
 * opens the database adapter and binds its cursor to the list. onActivityResult requeries that
 * same cursor when an edit returns OK, and onDestroy closes the adapter. Both buttons call
 * saveReadingsToAFile, whose status string is shown to the user and, for e-mail, parsed to recover
 * the CSV path. E-mailing is limited by two counters read from application-wide preferences, and
 * the used count goes up after each send is launched.
 */
package com.elretor.healthapps.bpreportfree;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReadingsListActivity extends ListActivity {
	/**
	 * Opened in onCreate and closed in onDestroy; every cursor this activity reads comes from it.
	 */
	private BpReadingsDbAdapter mDbHelper;
	/**
	 * Bound to the cursor of all readings; that cursor is requeried after a successful edit so the
	 * list shows the change.
	 */
	private BpCursorAdapter readings;
	private ListView lView = null;

	/**
	 * @param d
	 *            - date for which the unique filename string will be created,
	 *            or null for the current date
	 * @return String - Date_Time of file creation
	 */
	private static final String getFileTimestamp(Date d) {
		// Joins date and time with an underscore, giving the form yyyy-MM-dd_HH-mm-ss, which
		// contains no colons and so can go into a filename.
		if (null == d)
			d = new Date();
		return getDate(d) + "_" + getTime(d);
	}

	/**
	 * @param d
	 *            - date to format
	 * @return String - date in yyyy-MM-dd form
	 */
	private static final String getDate(Date d) {
		// A new formatter is made on each call, so no formatter state is shared between calls; it
		// uses the default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(d);
	}

	/**
	 * @param d
	 * @return String - time
	 */
	private static final String getTime(Date d) {
		// Hyphens stand in for colons so the time can be part of a filename.
		SimpleDateFormat df = new SimpleDateFormat("HH-mm-ss");
		return df.format(d);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reading_tab);

		mDbHelper = new BpReadingsDbAdapter(this);
		mDbHelper.open();
		// get cursor to readings table
		Cursor c = mDbHelper.fetchAllReadings();
		// Ties the cursor to the activity's lifecycle, so the activity deactivates and requeries
		// it as the activity stops and restarts.
		startManagingCursor(c);
		readings = new BpCursorAdapter(this, c);
		setListAdapter(readings);
		lView = (ListView) findViewById(android.R.id.list);

		// The divider fades from transparent at both ends to green in the middle; its height is
		// set afterwards because setDivider takes its height from the drawable, which has no size
		// of its own here.
		lView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {
            Color.TRANSPARENT, Color.GREEN, Color.TRANSPARENT }));
		lView.setDividerHeight(2);

		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						ReadingsListActivity.this);
				alertDialog.setTitle("LVSelectedItemExample");

				// The item at a position is the adapter's cursor moved to that row, so the columns
				// read below belong to the tapped reading.
				Cursor cursor = (Cursor) lView.getItemAtPosition(position);
				startManagingCursor(cursor);
				String dateTime = cursor.getString(cursor
						.getColumnIndex("created_date"));

				SimpleDateFormat iso8601Format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date newDate = null;
				try {
					newDate = iso8601Format.parse(dateTime);
				} catch (ParseException e) {
					// This is SimpleDateFormat.parse's way of saying
					// "I couldn't parse the date."
				}

				// Edit this row
				Intent i = new Intent(ReadingsListActivity.this,
						EditReadingActivity.class);
				Bundle b = new Bundle();
				// Date.getYear counts from 1900 and getMonth is zero-based; only the year is
				// shifted, so a reading taken in March is passed with month 2.
				b.putInt("year", newDate.getYear() + 1900);
				b.putInt("month", newDate.getMonth());
				b.putInt("day", newDate.getDate());
				b.putInt("hour", newDate.getHours());
				b.putInt("minute", newDate.getMinutes());
				String systolic = cursor.getString(cursor
						.getColumnIndex("systolic"));
				String diastolic = cursor.getString(cursor
						.getColumnIndex("diastolic"));
				String pulseRate = cursor.getString(cursor
						.getColumnIndex("heart_rate"));
				String rowId = cursor.getString(cursor
						.getColumnIndex("_id"));
				// Stored values are read as strings and parsed, so the edit screen gets them as
				// ints under these keys.
				b.putInt("systolic", Integer.parseInt(systolic));
				b.putInt("diastolic", Integer.parseInt(diastolic));
				b.putInt("pulse", Integer.parseInt(pulseRate));
				b.putInt("rowId", Integer.parseInt(rowId));
				i.putExtras(b);
				// The request code is matched in onActivityResult to refresh the list.
				startActivityForResult(i, BpReadingsDbAdapter.EDIT_READING);
			}
		});

		// The Save Readings button
		Button btnSave = (Button) findViewById(R.id.saveReadings);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// write all of the readings to a file
				String statusMessage = saveReadingsToAFile(true);

				// The HTML export gets the same path with "csv" replaced by "html", so the dialog
				// only appends that extension to the message.
				statusMessage += " and .html";

				// Show AlertDialogBox to user with message
				AlertDialog.Builder alertbox = new AlertDialog.Builder(
						ReadingsListActivity.this);
				alertbox.setMessage(statusMessage);
				alertbox.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface arg0, int arg1) {
							}
						});

				alertbox.show();

			}
		});

		// The Email Readings button
		Button btnEmail = (Button) findViewById(R.id.emailReadings);
		btnEmail.setOnClickListener(new View.OnClickListener() {
			private final String STRING_NUM_E_MAILS = "numEmails";
			private final String STRING_CUR_NUM_E_MAILS = "curNumEmails";

			public void onClick(View v) {
				// Restore preferences
				GlobalVariables globalVars = (GlobalVariables) getApplicationContext();
				SharedPreferences settings = getSharedPreferences(
						globalVars.getPreferencesFileName(), MODE_PRIVATE);
				// Both counters come from the application-wide preference store as Integer
				// objects; settings is used only to save the new count.
				int allowedNumberOfEmails = (Integer) globalVars
						.getPreference(STRING_NUM_E_MAILS);
				int currentNumberOfEmails = (Integer) globalVars
						.getPreference(STRING_CUR_NUM_E_MAILS);				
				// Once the used count reaches the allowed count, no file is written and only this
				// notice is shown.
				if (currentNumberOfEmails >= allowedNumberOfEmails) {
					Toast
							.makeText(
									getApplicationContext(),
									"Lite version only supports e-mailing of BPReport data 3 times."
											+ "\nPlease buy full version of BP Report for "
											+ "unlimited emailing of your data.",
									Toast.LENGTH_LONG)
							.show();
				} else {
					// create the files
					String statusMessage = saveReadingsToAFile(false);

					// Success is recognised by the prefix of the status text. For "Readings are
					// saved to : /x/bpreadings.csv", split(":")[1] is " /x/bpreadings.csv", and
					// trim removes the leading space.
					if (statusMessage.matches("Readings are saved to :.*")) {
						// get the e-mail-able files
						String csvFileName = statusMessage.split(":")[1].trim();
						String htmlFileName = csvFileName.replaceAll("csv",
								"html");

						File f = new File(csvFileName);
						File htmlf = new File(htmlFileName);

						// ACTION_SEND_MULTIPLE with a list of file Uris in EXTRA_STREAM attaches
						// both exports to one message.
						Intent ei = new Intent(Intent.ACTION_SEND_MULTIPLE);
						ei.setType("plain/text");
						ei.putExtra(Intent.EXTRA_SUBJECT, "e-mailing : "
								+ f.getName() + "," + htmlf.getName());
						ArrayList<Uri> uris = new ArrayList<Uri>();
						uris.add(Uri.fromFile(f));
						uris.add(Uri.fromFile(htmlf));
						ei.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
								uris);
						startActivity(Intent.createChooser(ei, "Email files"));
						// The count goes up as soon as the chooser is launched, whether or not a
						// message is then sent. Both the in-memory value and the stored value are
						// updated, so the next tap and the next launch see it.
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt(STRING_CUR_NUM_E_MAILS,
								currentNumberOfEmails + 1);
						globalVars.setPreference(STRING_CUR_NUM_E_MAILS,
								currentNumberOfEmails + 1);
						editor.commit();
						Toast
								.makeText(
										getApplicationContext(),
										"You have used "
												+ (currentNumberOfEmails + 1)
												+ " chances of 3 to send e-mail."
												+ "\nPlease buy full version of BP Report for "
												+ "unlimited emailing of your data.",
										Toast.LENGTH_LONG).show();

					} else {
						// Show AlertDialogBox to user with message
						AlertDialog.Builder alertbox = new AlertDialog.Builder(
								ReadingsListActivity.this);
						alertbox.setMessage(statusMessage);
						alertbox.setNeutralButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface arg0, int arg1) {
									}
								});

						alertbox.show();
					}

				}
			}

		});
	}

	/**
	 * @param appendTimeStamp
	 * @return name of the file eligible for use on sdcard
	 */
	protected String getExternalStorageFileName(boolean appendTimeStamp) {
		// With true, every save makes a new file named bpreadings_ plus the timestamp; with false,
		// the name is always bpreadings.csv.
		return appendTimeStamp ? Environment.getExternalStorageDirectory()
				+ "/Android/data/com.elretor.healthapps.bpreportfree/files/bpreadings_"
				+ getFileTimestamp(null)
				+ ".csv" : Environment.getExternalStorageDirectory()
				+ "/Android/data/com.elretor.healthapps.bpreportfree/files/bpreadings.csv";
	}

	/**
	 * @param appendTimeStamp
	 * @return status message
	 */
	protected String saveReadingsToAFile(boolean appendTimeStamp) {
		// check for external storage present and we have write access
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageWriteable = false;
		// Only MEDIA_MOUNTED allows writing; a read-only mount and every other state lead to the
		// failure message below.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong; we can neither read nor write
			mExternalStorageWriteable = false;
		}

		if (!mExternalStorageWriteable) {
			return "Failed to save readings. Can not write to external storage.";
		}

		String FILENAME = getExternalStorageFileName(appendTimeStamp);
		// replaceAll takes a regular expression and replaces every "csv" in the whole path, not
		// only the extension.
		String HTML_FILENAME = FILENAME.replaceAll("csv", "html");

		try {
			// use buffering
			BufferedWriter out = new BufferedWriter(new FileWriter(FILENAME));
			BufferedWriter outHtml = new BufferedWriter(new FileWriter(
					HTML_FILENAME));

			Cursor cursor = mDbHelper.fetchAllReadingsInARange(null, null);
			startManagingCursor(cursor);
			// On an empty table, moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and both files hold only their headers.
			cursor.moveToFirst();

			String lineToWrite = "Date,Systolic,Diastolic,Pulse\n";
			out.write(lineToWrite);
			outHtml
					.write("<HTML><HEAD><TITLE>Blood Pressure (BP) Report</TITLE></HEAD><BODY>\n");
			outHtml
					.write("<TABLE BORDER=\"true\"><TR><TH>Date</TH><TH>Systolic</TH><TH>Diastolic</TH><TH>Pulse</TH></TR>\n");
			while (cursor.isAfterLast() == false) {
				String dateTime = cursor
						.getString(cursor
								.getColumnIndex("created_date"));
				SimpleDateFormat iso8601Format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					// The parsed result is discarded; dateTime is written exactly as stored
					// whether or not it parses.
					iso8601Format.parse(dateTime);
				} catch (ParseException e) {
					// unparseable dates are written as stored
				}
				// These start as null, so if a parse fails partway through, the fields not yet
				// read are written as the text "null".
				String systolic = null;
				String diastolic = null;
				String pulseRate = null;
				try {
					systolic = cursor
							.getString(cursor
									.getColumnIndex("systolic"));
					// The parse only checks the value; the raw string is what gets written.
					Integer.parseInt(systolic);
					diastolic = cursor
							.getString(cursor
									.getColumnIndex("diastolic"));
					Integer.parseInt(diastolic);
					pulseRate = cursor
							.getString(cursor
									.getColumnIndex("heart_rate"));
					Integer.parseInt(pulseRate);
				} catch (Exception ex) {
					// non-numeric values are written as far as read
				}

				lineToWrite = dateTime + "," + systolic + "," + diastolic + ","
						+ pulseRate + "\n";
				// A failed row write is logged and the save reports failure.
				try {
					out.write(lineToWrite);
					outHtml.write("<TR><TD>" + dateTime + "</TD><TD>"
							+ systolic + "</TD><TD>" + diastolic + "</TD><TD>"
							+ pulseRate + "</TD></TR>\n");
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}

				cursor.moveToNext();

			}
			// close flushes each buffered writer. The HTML closing tags are added only after every
			// row has been written.
			out.close();
			outHtml.write("</BODY></HTML>\n");
			outHtml.close();
			stopManagingCursor(cursor);
			cursor.close();
			// The e-mail handler matches this exact prefix and splits on its colon, so changing
			// the wording breaks e-mailing.
			return "Readings are saved to : " + FILENAME;
		} catch (IOException e) {
			e.printStackTrace();
			return "Failed to save readings " + e.toString();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the edit screen started by a row tap reloads the list;
		// every other result leaves the cursor as it is.
		if (RESULT_OK == resultCode
				&& requestCode == BpReadingsDbAdapter.EDIT_READING) {
			readings.getCursor().requery();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the adapter opened in onCreate, after the superclass has handled its own
		// teardown.
		mDbHelper.close();
	}

}
