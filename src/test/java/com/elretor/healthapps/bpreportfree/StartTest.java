/*
 * Covers the launch flow: the first launch shows an agreement dialog, and accepting it opens the
 * tabs and writes default preferences. Refusing or cancelling the dialog finishes the activity.
 * Shared preferences persist within a test, so a second launch can see what the first one stored.
 */
package com.elretor.healthapps.bpreportfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartShowsAgreementThenTabsWithDefaultsStored() {
        BpReadingsTabWidget tabs = App.launch();
        AlertDialog agreement = App.latestDialog();
        assertTrue(agreement.isShowing());
        TextView message = agreement.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("no medical advice"));

        App.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(tabs.isFinishing());
        assertEquals(5, tabs.getTabWidget().getTabCount());
        // After acceptance the home tab, BpReadingsActivity, is the current child activity.
        assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof BpReadingsActivity);

        SharedPreferences settings = RuntimeEnvironment.getApplication()
                .getSharedPreferences("BPReportPreferences", Context.MODE_PRIVATE);
        assertEquals(110, settings.getInt("goodSysLow", 0));
        assertEquals(85, settings.getInt("goodDiaHigh", 0));
        assertEquals(3, settings.getInt("numEmails", 0));
        // A default of -1 makes a missing key fail instead of passing as 0.
        assertEquals(0, settings.getInt("curNumEmails", -1));
        assertEquals(110, ((GlobalVariables) tabs.getApplicationContext()).getPreference("goodSysLow"));

        // Resetting the shadow means latestDialog can only report a dialog shown by the second
        // launch.
        ShadowAlertDialog.reset();
        BpReadingsTabWidget again = App.launch();
        // No dialog appears because the acceptance was stored by the first launch.
        assertNull(App.latestDialog());
        assertFalse(again.isFinishing());
    }

    @Test
    public void refusingOrBackingOutOfTheAgreementClosesTheAppAndAsksAgain() {
        BpReadingsTabWidget refused = App.launch();
        App.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(refused.isFinishing());

        BpReadingsTabWidget backedOut = App.launch();
        App.latestDialog().cancel();
        // The cancel handling runs only once the main looper is idled, so finishing is checked
        // after it.
        App.idle();
        assertTrue(backedOut.isFinishing());
        assertTrue(App.latestDialog() != null);
    }

    @Test
    public void aboutTabShowsItsText() {
        AboutActivity about = App.showTab(App.start(), App.ABOUT);
        String shown = App.texts(about.getWindow().getDecorView());
        assertTrue(shown.contains(about.getString(R.string.about_version)));
        assertTrue(shown.contains(about.getString(R.string.about_description)));
    }
}
