/*
 * Shows a licence dialog whose text comes from the EULA asset, unless the app's shared preferences
 * already record acceptance. Accept commits a true flag under eulaAccepted, so later calls to show
 * return at once; Refuse and cancelling the dialog both finish the activity passed in.
 */
package com.elretor.healthapps.bpreportfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The licence agreement, shown over the activity until it is accepted. Accepting stores that in the
 * app's preferences file; refusing, or backing out of the dialog, finishes the activity.
 */
public class Eula {
    private static final String ASSET_EULA = "EULA";
    private static final String STRING_EULA_ACCEPTED = "eulaAccepted";

    public static void show(final Activity activity) {
        GlobalVariables globalVars = (GlobalVariables) activity.getApplicationContext();
        // Uses the preferences file named by the GlobalVariables application object, the same file
        // ReportActivity reads settings from; the cast requires the application to be a
        // GlobalVariables.
        final SharedPreferences settings = activity.getSharedPreferences(globalVars.getPreferencesFileName(), Activity.MODE_PRIVATE);
        // The default is false, so on a fresh install the dialog appears.
        if (settings.getBoolean(STRING_EULA_ACCEPTED, false)) {
            return;
        }
        new AlertDialog.Builder(activity)
            .setTitle(R.string.eula_title)
            .setMessage(readAgreement(activity))
            .setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // commit writes synchronously, so the flag is stored before the dialog closes.
                    settings.edit().putBoolean(STRING_EULA_ACCEPTED, true).commit();
                }
            })
            .setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    activity.finish();
                }
            })
            .show();
    }

    private static String readAgreement(Activity activity) {
        StringBuilder text = new StringBuilder();
        try {
            // Reads with the platform's default charset and adds a newline after every line, so
            // the text ends in one unless the asset is empty.
            BufferedReader in = new BufferedReader(new InputStreamReader(activity.getAssets().open(ASSET_EULA)));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                text.append(line).append('\n');
            }
            in.close();
        } catch (IOException e) {
            // Turns the checked failure into an unchecked one, so a missing asset stops show with
            // an exception instead of showing an empty agreement.
            throw new IllegalStateException("The agreement text is missing", e);
        }
        return text.toString();
    }
}
