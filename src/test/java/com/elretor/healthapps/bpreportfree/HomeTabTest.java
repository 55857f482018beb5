/*
 * Drives the home tab in the launched app: it chooses a date and time in the dialogs, adds the
 * picker values, and checks the toast, the new row at the head of the readings list, its category
 * colour and the stored date text. Other tests check the pickers' starting values, the lite
 * version's reading cap and the menu's add item. setReading is also used by ChartsTabTest.
 */
package com.elretor.healthapps.bpreportfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.elretor.utilities.uicomponents.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    static void setReading(BpReadingsActivity home, int systolic, int diastolic, int pulse) {
        ((NumberPicker) home.findViewById(R.id.idSystolic)).setCurrent(systolic);
        ((NumberPicker) home.findViewById(R.id.idDiastolic)).setCurrent(diastolic);
        ((NumberPicker) home.findViewById(R.id.idHeartRate)).setCurrent(pulse);
    }

    /**
     * Opens a second adapter on the same database and closes it again, so the count reads the
     * stored rows rather than anything the screen shows.
     */
    static long count(BpReadingsActivity home) {
        BpReadingsDbAdapter db = new BpReadingsDbAdapter(home).open();
        long count = db.countRecords();
        db.close();
        return count;
    }

    @Test
    public void addsTheChosenReadingAtTheHeadOfTheListInItsCategoryColour() {
        BpReadingsActivity home = App.showTab(App.start(), App.HOME);
        home.findViewById(R.id.pickDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, as DatePickerDialog numbers months.
        date.updateDate(2030, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        home.findViewById(R.id.pickTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        // The home tab's own button texts, trailing space included, differ from the styles that
        // EditReadingActivity uses.
        assertEquals("Jan 5, 2030 ", ((Button) home.findViewById(R.id.pickDate)).getText().toString());
        assertEquals("02:05pm", ((Button) home.findViewById(R.id.pickTime)).getText().toString());

        setReading(home, 150, 90, 72);
        home.findViewById(R.id.addButton).performClick();
        assertEquals("BP Reading added successfully!", ShadowToast.getTextOfLatestToast());

        View row = home.getListAdapter().getView(0, null, home.getListView());
        // Newer date formatting puts a narrow no-break space before am or pm; it is swapped for a
        // plain space so the expectation holds either way.
        assertEquals("Jan 5, 2030, 2:05 pm", App.text(row, R.id.txtDate).replace('\u202f', ' '));
        assertEquals("150 90 72", App.text(row, R.id.txtSystolic) + " " + App.text(row, R.id.txtDiastolic)
                + " " + App.text(row, R.id.txtHeartRate));
        int[] categoryColours = ((GlobalVariables) home.getApplicationContext()).getGradientColors();
        // 150 over 90 falls in stage 1 under the default bands, so the row takes that category's
        // colour.
        assertEquals(categoryColours[BPCategory.HYPER_TENSION_STAGE1], App.rowColour(home.getListView(), 0));

        BpReadingsDbAdapter db = new BpReadingsDbAdapter(home).open();
        Cursor newest = db.fetchTopNReadings(1);
        newest.moveToFirst();
        // Column 1 holds the date as year-month-day hour:minute:second text, with zero seconds.
        assertEquals("2030-01-05 14:05:00", newest.getString(1));
        newest.close();
        db.close();
    }

    static String pickers(Activity home) {
        return ((NumberPicker) home.findViewById(R.id.idSystolic)).getCurrent() + "/"
                + ((NumberPicker) home.findViewById(R.id.idDiastolic)).getCurrent() + "/"
                + ((NumberPicker) home.findViewById(R.id.idHeartRate)).getCurrent();
    }

    @Test
    public void pickersStartAtTheNewestReadingElseAtDefaults() {
        BpReadingsTabWidget tabs = App.start();
        BpReadingsActivity home = App.showTab(tabs, App.HOME);
        // An empty database leaves the defaults; after an add, leaving for another tab and coming
        // back shows the newest reading.
        assertEquals("120/80/70", pickers(home));
        setReading(home, 135, 88, 64);
        home.findViewById(R.id.addButton).performClick();
        App.showTab(tabs, App.ABOUT);
        assertEquals("135/88/64", pickers(App.<BpReadingsActivity>showTab(tabs, App.HOME)));
    }

    @Test
    public void liteCapWarnsThenStoresNoReadingPastThirty() {
        BpReadingsActivity home = App.showTab(App.start(), App.HOME);
        BpReadingsDbAdapter db = new BpReadingsDbAdapter(home).open();
        // Fills the table to 21 rows directly, so the next Add is the 22nd: it shows the lite
        // warning yet still saves, with the success toast coming last.
        while (db.countRecords() < 21) {
            db.createBpReading("2020-01-01 10:00:00", 120, 80, 70);
        }
        home.findViewById(R.id.addButton).performClick();
        assertTrue(ShadowToast.showedToast("Lite version supports only upto 30 readings."
                + "\nPlease buy BP Report regular version for unlimited usage."));
        assertEquals("BP Reading added successfully!", ShadowToast.getTextOfLatestToast());
        // At 30 rows the next Add is refused and reported as reading 31, and the count stays 30.
        while (db.countRecords() < 30) {
            db.createBpReading("2020-01-01 10:00:00", 120, 80, 70);
        }
        home.findViewById(R.id.addButton).performClick();
        assertEquals("This is the reading number : 31.\nNOT saved!", ShadowToast.getTextOfLatestToast());
        assertEquals(30, db.countRecords());
        db.close();
    }

    @Test
    public void menuKeyOffersAddReadingWhichAddsOne() {
        BpReadingsActivity home = App.showTab(App.start(), App.HOME);
        // A key down and up pair opens the options menu, which the shadow then exposes.
        home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        Menu menu = shadowOf(home).getOptionsMenu();
        assertEquals(home.getString(R.string.menu_insert), menu.findItem(BpReadingsActivity.INSERT_ID).getTitle());
        // Running INSERT_ID adds a reading to the empty database, leaving exactly one row.
        menu.performIdentifierAction(BpReadingsActivity.INSERT_ID, 0);
        assertEquals(1, count(home));
    }
}
