/*
 * Tests the readings tab: its rows in newest-first order, tapping a row to update, delete or
 * cancel it through EditReadingActivity, saving every reading to a CSV and an HTML file, and
 * e-mailing those files under the lite limit of three uses. Rows go into the database through
 * store, bypassing the home tab. tap and returnTo share the static edit field, so each returnTo
 * must follow the tap that opened its editor; the result is handed back by hand because
 * Robolectric does not forward it.
 */
package com.elretor.healthapps.bpreportfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.content.DialogInterface;
import android.widget.ListView;

import com.elretor.utilities.uicomponents.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ReadingsTabTest {
    /**
     * Opens and closes its own adapter, so the row is stored before the tab that lists it is
     * shown.
     */
    static void store(Activity activity, String date, int systolic, int diastolic, int pulse) {
        BpReadingsDbAdapter db = new BpReadingsDbAdapter(activity).open();
        db.createBpReading(date, systolic, diastolic, pulse);
        db.close();
    }

    static String row(ListView list, int position) {
        // Joins the row's texts with spaces, so each expectation ends in a space, and turns narrow
        // no-break spaces into plain ones.
        return App.texts(list.getAdapter().getView(position, null, list)).replace('\n', ' ').replace('\u202f', ' ');
    }

    /** Taps the row as a user does and opens the edit screen with the intent that the tap started. */
    static EditReadingActivity tap(BpReadingsTabWidget tabs, ListView list, int position) {
        // A null view is enough for the list's click listener; the edit intent is then found on
        // the tab host, which started it for a result.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        edit = shadowOf((Activity) tabs).getNextStartedActivityForResult();
        // Builds a fresh EditReadingActivity from that intent, so its extras carry the tapped
        // reading into the pickers.
        return Robolectric.buildActivity(EditReadingActivity.class, edit.intent).setup().get();
    }

    /**
     * Set by tap and read by returnTo; it holds the request code that the list screen used.
     */
    private static ShadowActivity.IntentForResult edit;

    /**
     * On a device the tab screen gets the edit screen's result and its ActivityGroup hands it on to
     * the tab's activity; Robolectric does not record which tab asked, so it is handed on here.
     */
    static void returnTo(ReadingsListActivity readings, EditReadingActivity editor) {
        assertTrue(editor.isFinishing());
        // Passes the editor's result code and intent, so the list sees what a device would
        // deliver.
        readings.onActivityResult(edit.requestCode, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** On a device the screen requeries its managed cursors when the user comes back to it, and a closed one throws. */
    static void assertNoClosedCursorIsManaged(Activity screen) {
        for (Cursor managed : shadowOf(screen).getManagedCursors()) {
            assertFalse(managed.isClosed());
        }
    }

    /**
     * Stores two readings a day apart and opens the tab, which lists the later one first.
     */
    static ReadingsListActivity showTwoReadings(BpReadingsTabWidget tabs) {
        store(tabs, "2026-03-01 08:30:00", 118, 76, 66);
        store(tabs, "2026-03-02 21:15:00", 142, 91, 80);
        return App.showTab(tabs, App.READINGS);
    }

    @Test
    public void tapOpensTheReadingToEditAndTheListShowsTheChange() {
        BpReadingsTabWidget tabs = App.start();
        ReadingsListActivity readings = showTwoReadings(tabs);
        ListView list = readings.getListView();
        assertEquals("Mar 2, 2026, 9:15 pm 142 91 80 ", row(list, 0));
        assertEquals("Mar 1, 2026, 8:30 am 118 76 66 ", row(list, 1));

        // Row 1 is the older reading; its values and date fill the editor.
        EditReadingActivity editor = tap(tabs, list, 1);
        assertEquals("118/76/66", HomeTabTest.pickers(editor));
        assertEquals("Mar 1, 2026", App.text(editor.getWindow().getDecorView(), R.id.pickDate));
        ((NumberPicker) editor.findViewById(R.id.idSystolic)).setCurrent(150);
        editor.findViewById(R.id.pickTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 23:45 in the dialog's 24-hour terms, shown in the row as 11:45 pm.
        time.updateTime(23, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        editor.findViewById(R.id.updateButton).performClick();
        returnTo(readings, editor);
        // The systolic value and the time changed while the date and the other values stayed, and
        // there are still two rows, so the edit replaced the reading in place.
        assertEquals("Mar 1, 2026, 11:45 pm 150 76 66 ", row(list, 1));
        assertEquals(2, list.getCount());
    }

    @Test
    public void deleteRemovesTheReadingAndCancelLeavesIt() {
        BpReadingsTabWidget tabs = App.start();
        ReadingsListActivity readings = showTwoReadings(tabs);
        ListView list = readings.getListView();

        EditReadingActivity editor = tap(tabs, list, 0);
        // Cancel sets no result, so the code stays RESULT_CANCELED and the list keeps both rows.
        editor.findViewById(R.id.cancelButton).performClick();
        returnTo(readings, editor);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertEquals(2, list.getCount());

        editor = tap(tabs, list, 0);
        // Deleting row 0, the newer reading, leaves the older one at the head of the list.
        editor.findViewById(R.id.deleteButton).performClick();
        returnTo(readings, editor);
        assertEquals(1, list.getCount());
        assertEquals("Mar 1, 2026, 8:30 am 118 76 66 ", row(list, 0));
    }

    static String readFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void saveWritesEveryReadingToCsvAndHtmlAndNamesTheFile() throws IOException {
        // Marks external storage writable; without this the save fails, as the last test shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReadingsListActivity readings = showTwoReadings(App.start());
        readings.findViewById(R.id.saveReadings).performClick();
        // Saving must not close a cursor that the screen still manages, since coming back to the
        // screen requeries it.
        assertNoClosedCursorIsManaged(readings);

        String message = shadowOf(App.latestDialog()).getMessage().toString();
        // Group 1 is the full path without extension: the app's external files directory plus
        // bpreadings_ and a year-month-day_hour-minute-second stamp, shared by both files.
        Matcher saved = Pattern.compile("Readings are saved to : (.*/Android/data/com\\.elretor\\.healthapps\\.bpreportfree"
                + "/files/bpreadings_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d)\\.csv and \\.html").matcher(message);
        assertTrue(message, saved.matches());
        // A header line, then one comma-separated line per reading, newest first, each ending in a
        // newline.
        assertEquals("Date,Systolic,Diastolic,Pulse\n2026-03-02 21:15:00,142,91,80\n2026-03-01 08:30:00,118,76,66\n",
                readFile(new File(saved.group(1) + ".csv")));
        String html = readFile(new File(saved.group(1) + ".html"));
        // Each reading becomes one table row with a cell per column, in the same newest-first
        // order as the CSV.
        assertTrue(html, html.contains("<TR><TD>2026-03-02 21:15:00</TD><TD>142</TD><TD>91</TD><TD>80</TD></TR>\n"
                + "<TR><TD>2026-03-01 08:30:00</TD><TD>118</TD><TD>76</TD><TD>66</TD></TR>"));
    }

    @Test
    public void emailAttachesBothFilesAndStopsAfterThreeUses() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BpReadingsTabWidget tabs = App.start();
        store(tabs, "2026-03-01 08:30:00", 118, 76, 66);
        ReadingsListActivity readings = App.showTab(tabs, App.READINGS);
        SharedPreferences settings = readings.getSharedPreferences("BPReportPreferences", Context.MODE_PRIVATE);
        // Each of the three allowed uses starts a chooser wrapping one multi-file send intent,
        // attaches the CSV and then the HTML file, and raises curNumEmails by one.
        for (int use = 1; use <= 3; use++) {
            readings.findViewById(R.id.emailReadings).performClick();
            Intent chooser = shadowOf((Activity) tabs).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
            ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            assertEquals("bpreadings.csv", files.get(0).getLastPathSegment());
            assertEquals("bpreadings.html", files.get(1).getLastPathSegment());
            // The attached CSV holds the stored reading as its last line.
            assertTrue(readFile(new File(files.get(0).getPath())).endsWith("2026-03-01 08:30:00,118,76,66\n"));
            assertEquals(use, settings.getInt("curNumEmails", 0));
        }
        readings.findViewById(R.id.emailReadings).performClick();
        // The fourth use starts nothing, shows the lite-limit toast and leaves the counter at 3.
        assertNull(shadowOf((Activity) tabs).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Lite version only supports e-mailing of BPReport data 3 times."));
        assertEquals(3, settings.getInt("curNumEmails", 0));
    }

    @Test
    public void withoutWritableStorageSaveAndEmailSayTheyFailed() {
        // Storage state is not set here, and the app finds the storage not writable.
        ReadingsListActivity readings = App.showTab(App.start(), App.READINGS);
        readings.findViewById(R.id.saveReadings).performClick();
        String failure = "Failed to save readings. Can not write to external storage.";
        // The save message only has to start with the failure text, while the e-mail message must
        // equal it, and e-mailing then starts no activity.
        assertTrue(shadowOf(App.latestDialog()).getMessage().toString().startsWith(failure));
        readings.findViewById(R.id.emailReadings).performClick();
        assertEquals(failure, shadowOf(App.latestDialog()).getMessage().toString());
        assertNull(shadowOf(readings).getNextStartedActivity());
    }
}
