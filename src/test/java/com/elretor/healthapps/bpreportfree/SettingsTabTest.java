/*
 * Drives the settings tab the way a user would: it fills the four good-range fields and clicks
 * save, clicks the call and email buttons, and checks toasts, the stored preferences, row colours
 * and the intents started. The static helpers save and stored are shared by the tests. The email
 * test also touches the readings tab, because the emails sent from both screens add up toward one
 * limit.
 */
package com.elretor.healthapps.bpreportfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    /**
     * Order matters: save writes range[i] into RANGE_FIELDS[i], so arguments go systolic low,
     * systolic high, diastolic low, diastolic high.
     */
    static final int[] RANGE_FIELDS = { R.id.editSystolicLow, R.id.editSystolicHigh, R.id.editDiastolicLow, R.id.editDiastolicHigh };

    static void save(SettingsActivity settingsTab, String... range) {
        // The loop is bounded by the four fields, so a fifth element, such as the expected message
        // in the refused table, is ignored; fewer than four arguments would throw.
        for (int i = 0; i < RANGE_FIELDS.length; i++) {
            ((EditText) settingsTab.findViewById(RANGE_FIELDS[i])).setText(range[i]);
        }
        settingsTab.findViewById(R.id.saveSettings).performClick();
    }

    static String stored(Context context) {
        // A missing key reads as 0, so an unsaved range shows up as "0 0 0 0" rather than failing.
        SharedPreferences settings = context.getSharedPreferences("BPReportPreferences", Context.MODE_PRIVATE);
        return settings.getInt("goodSysLow", 0) + " " + settings.getInt("goodSysHigh", 0) + " "
                + settings.getInt("goodDiaLow", 0) + " " + settings.getInt("goodDiaHigh", 0);
    }

    @Test
    public void savedGoodRangeIsStoredAndTheRowsAreColouredByIt() {
        BpReadingsTabWidget tabs = App.start();
        ReadingsTabTest.store(tabs, "2026-03-01 08:30:00", 112, 72, 66);
        int[] colours = ((GlobalVariables) tabs.getApplicationContext()).getGradientColors();
        assertEquals(colours[BPCategory.GOOD], App.rowColour(App.<ReadingsListActivity>showTab(tabs, App.READINGS).getListView(), 0));
        SettingsActivity settingsTab = App.showTab(tabs, App.SETTINGS);
        String shown = "";
        for (int field : RANGE_FIELDS) {
            shown += App.text(settingsTab.getWindow().getDecorView(), field) + " ";
        }
        // The trailing space comes from the loop appending one after every field; the values are
        // the default good range.
        assertEquals("110 130 70 85 ", shown);

        save(settingsTab, "115", "125", "75", "80");
        assertEquals("Settings Saved Successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("115 125 75 80", stored(tabs));
        // The new value must also reach GlobalVariables, not only the preference file.
        assertEquals(80, ((GlobalVariables) tabs.getApplicationContext()).getPreference("goodDiaHigh"));
        // The same stored reading turns from GOOD to HYPO_TENSION once the range narrows to
        // 115–125/75–80, and both the readings list and the home list must recolour it.
        assertEquals(colours[BPCategory.HYPO_TENSION], App.rowColour(App.<ReadingsListActivity>showTab(tabs, App.READINGS).getListView(), 0));
        assertEquals(colours[BPCategory.HYPO_TENSION], App.rowColour(App.<BpReadingsActivity>showTab(tabs, App.HOME).getListView(), 0));
    }

    @Test
    public void rangesOutOfBoundsOrReversedOrBlankAreRefusedAndNothingIsStored() {
        SettingsActivity settingsTab = App.showTab(App.start(), App.SETTINGS);
        String systolicBounds = "Good Systalic range should be in the range : 110 - 130";
        String diastolicBounds = "Good Diastolic range should be in the range : 70 - 90";
        String[][] refused = {
            { "109", "130", "70", "85", systolicBounds }, { "110", "131", "70", "85", systolicBounds },
            { "121", "120", "70", "85", "Systalic Low should be less than Systalic High" },
            { "110", "130", "69", "85", diastolicBounds }, { "110", "130", "70", "91", diastolicBounds },
            { "110", "130", "81", "80", "Diastolic Low should be less than Diastolic High" },
        };
        // Each refused save must leave the defaults untouched: bounds are inclusive, so 109, 131,
        // 69 and 91 fail, and a low above its high fails.
        for (String[] range : refused) {
            save(settingsTab, range);
            assertEquals(range[4], ShadowToast.getTextOfLatestToast());
            assertEquals("110 130 70 85", stored(settingsTab));
        }
        // A blank field fails to parse, which gives a toast plus a dialog carrying the exception
        // text after "Failed to save settings.".
        save(settingsTab, "", "130", "70", "85");
        assertEquals("Failed to save settings", ShadowToast.getTextOfLatestToast());
        assertEquals("Failed to save settings.java.lang.NumberFormatException: For input string: \"\"",
                shadowOf(App.latestDialog()).getMessage().toString());
        assertEquals("110 130 70 85", stored(settingsTab));

        // Equal low and high values are accepted, and 90 is within the diastolic bound even though
        // the default high is 85.
        save(settingsTab, "120", "120", "90", "90");
        assertEquals("120 120 90 90", stored(settingsTab));
    }

    @Test
    public void callDialsTheNumberAndEmailSendsToTheAddressUnderTheSharedCap() {
        // Storage is marked mounted before the app starts; the email check below expects two file
        // attachments.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BpReadingsTabWidget tabs = App.start();
        SettingsActivity settingsTab = App.showTab(tabs, App.SETTINGS);
        // With the phone field empty, only a toast results.
        settingsTab.findViewById(R.id.btnCall).performClick();
        assertEquals("Enter phonenumber to call!", ShadowToast.getTextOfLatestToast());
        ((EditText) settingsTab.findViewById(R.id.call)).setText("5551234");
        settingsTab.findViewById(R.id.btnCall).performClick();
        // Child tabs start activities through their parent, so the intent is read from the tab
        // widget's shadow.
        Intent dial = shadowOf((Activity) tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        settingsTab.findViewById(R.id.btnEmail).performClick();
        assertEquals("Enter email address to email!", ShadowToast.getTextOfLatestToast());
        ((EditText) settingsTab.findViewById(R.id.email)).setText("doctor@example.org");
        settingsTab.findViewById(R.id.btnEmail).performClick();
        // The started intent wraps the actual send intent under EXTRA_INTENT.
        Intent send = shadowOf((Activity) tabs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] { "doctor@example.org" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("bpreadings.csv", files.get(0).getLastPathSegment());
        assertEquals("bpreadings.html", files.get(1).getLastPathSegment());
        ReadingsTabTest.assertNoClosedCursorIsManaged(settingsTab);

        ReadingsListActivity readings = App.showTab(tabs, App.READINGS);
        readings.findViewById(R.id.emailReadings).performClick();
        readings.findViewById(R.id.emailReadings).performClick();
        // Clearing here means the null check below sees only what the fourth email attempt starts.
        shadowOf((Activity) tabs).clearNextStartedActivities();
        settingsTab.findViewById(R.id.btnEmail).performClick();
        // One email from settings plus two from the readings tab makes 3, the numEmails limit
        // stored at first start, so a fourth attempt is refused.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Lite version only supports e-mailing of BPReport data 3 times."));
        assertNull(shadowOf((Activity) tabs).getNextStartedActivity());
    }
}
