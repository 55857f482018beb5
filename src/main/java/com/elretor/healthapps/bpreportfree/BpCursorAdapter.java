/*
 * Binds each stored blood-pressure reading to one list row. newView inflates the row layout, and
 * bindView fills in the date, systolic, diastolic and pulse text, then colours a marker by
 * category. The category comes from BPCategory.getCategory, which uses the user's good range held
 * in shared preferences. Its index selects a colour from the application's gradient colour array.
 */
package com.elretor.healthapps.bpreportfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BpCursorAdapter extends CursorAdapter {
    GlobalVariables globalVars;
    SharedPreferences settings;
    public BpCursorAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Settings are looked up on every bind, so a changed good range shows on the next redraw
        // of a row.
        globalVars = (GlobalVariables)context.getApplicationContext();
        settings = context.getSharedPreferences(globalVars.getPreferencesFileName(), Context.MODE_PRIVATE);
        String dateTime = cursor.getString(cursor.getColumnIndex(BpReadingsDbAdapter.KEY_CREATED_DATE));
        // Matches the yyyy-MM-dd HH:mm:ss text that readings are stored with, so the parse yields
        // the reading's own moment.
        SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date newDate = null;
        try{
            newDate = iso8601Format.parse(dateTime);
        }catch(ParseException ex){

        }
        long when = newDate.getTime();
        // The date is shown in the device locale with a medium date and a short time, then AM/PM
        // is lowercased, so "5:07 PM" becomes "5:07 pm".
        String formattedDate = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT).format(when);
        String newStringDate = formattedDate.replaceAll("AM", "am").replaceAll("PM", "pm");
        TextView t = (TextView) view.findViewById(R.id.txtDate);
        t.setText(newStringDate);

        String systolic = cursor.getString(cursor.getColumnIndex(BpReadingsDbAdapter.KEY_SYSTOLIC));
        TextView tSystolic = (TextView) view.findViewById(R.id.txtSystolic);
        tSystolic.setText(systolic);
        String diastolic = cursor.getString(cursor.getColumnIndex(BpReadingsDbAdapter.KEY_DIASTOLIC));
        TextView tDiastolic = (TextView) view.findViewById(R.id.txtDiastolic);
        tDiastolic.setText(diastolic);
        String pulseRate = cursor.getString(cursor.getColumnIndex(BpReadingsDbAdapter.KEY_HEART_RATE));
        TextView tPulse = (TextView) view.findViewById(R.id.txtHeartRate);
        tPulse.setText(pulseRate);
        int colColors []= {Color.TRANSPARENT, Color.GRAY, Color.TRANSPARENT};
        int colors []= {Color.TRANSPARENT, Color.GREEN, Color.TRANSPARENT};
        int gradientColors[] = globalVars.getGradientColors();
        // The three column markers share one right-to-left gradient that is grey in the middle and
        // transparent at both ends.
        GradientDrawable gDGray = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colColors);
        TextView tColorCol1 = (TextView) view.findViewById(R.id.txtRowColorCol1);
         tColorCol1.setBackgroundDrawable(gDGray);
        TextView tColorCol2 = (TextView) view.findViewById(R.id.txtRowColorCol2);
         tColorCol2.setBackgroundDrawable(gDGray);
        TextView tColorCol3 = (TextView) view.findViewById(R.id.txtRowColorCol3);
         tColorCol3.setBackgroundDrawable(gDGray);
        // The numbers are parsed back from the text just set, so stored systolic and diastolic
        // values must be plain integers.
        int isystolic =  Integer.parseInt(tSystolic.getText().toString());
        int idiastolic =   Integer.parseInt(tDiastolic.getText().toString());
        int gradientIndex = BPCategory.getCategory(settings, isystolic, idiastolic);


        TextView tColor = (TextView) view.findViewById(R.id.txtRowColor);
         // Only the middle gradient stop takes the category colour. The colour array must hold at
         // least six entries for indices 0 to 5; for example, 165/90 falls in stage 2, which is
         // index 4.
         colors[1] = gradientColors[gradientIndex];
        GradientDrawable gD = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
         tColor.setBackgroundDrawable(gD);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the ListView attaches each returned row itself.
        return inflater.inflate(R.layout.reading_row, parent, false);

    }

}
