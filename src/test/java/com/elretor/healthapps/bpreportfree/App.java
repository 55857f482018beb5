package com.elretor.healthapps.bpreportfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app the way a user does, through its launcher activity, and moves between tabs. */
class App {
    static final int HOME = 0, READINGS = 1, CHARTS = 2, SETTINGS = 3, ABOUT = 4;

    static BpReadingsTabWidget launch() {
        return Robolectric.buildActivity(BpReadingsTabWidget.class).setup().get();
    }

    /** Launches the app and accepts the licence agreement that the first start shows. */
    static BpReadingsTabWidget start() {
        BpReadingsTabWidget tabs = launch();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        return tabs;
    }

    static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the tab's indicator and returns the activity that the tab shows. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T showTab(BpReadingsTabWidget tabs, int tab) {
        tabs.getTabWidget().getChildTabViewAt(tab).performClick();
        idle();
        return (T) tabs.getLocalActivityManager().getCurrentActivity();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of every TextView under the view that shows any, one line each. */
    static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : text + "\n";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** The category colour of the list's row, the middle of its txtRowColor gradient. */
    static int rowColour(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((GradientDrawable) row.findViewById(R.id.txtRowColor).getBackground()).getColors()[1];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
