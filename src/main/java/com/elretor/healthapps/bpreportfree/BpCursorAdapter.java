package com.elretor.healthapps.bpreportfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Binds each reading row and colours it by where its systolic and diastolic values fall against
 * the user's good range, kept in preferences.
 */
public class BpCursorAdapter extends CursorAdapter {
    GlobalVariables globalVars;
    SharedPreferences settings;
    private int goodSysLow ;
    private int goodSysHigh ;
    private int goodDiaLow ;
    private int goodDiaHigh ;

    /**
     * Used when the preferences file holds no saved good range.
     */
    private final int DEFAULT_GOOD_SYS_LOW = 110;
    private final int DEFAULT_GOOD_SYS_HIGH = 130;
    private final int DEFAULT_GOOD_DIA_LOW = 70;
    private final int DEFAULT_GOOD_DIA_HIGH = 85;
    private final String STRING_GOOD_SYS_LOW = "goodSysLow" ;
    private final String STRING_GOOD_SYS_HIGH = "goodSysHigh" ;
    private final String STRING_GOOD_DIA_LOW = "goodDiaLow" ;
    private final String STRING_GOOD_DIA_HIGH = "goodDiaHigh" ;
    public BpCursorAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        globalVars = (GlobalVariables)context.getApplicationContext();
        settings = context.getSharedPreferences(globalVars.getPreferencesFileName(), Context.MODE_PRIVATE);
        String dateTime = cursor.getString(cursor.getColumnIndex(BpReadingsDbAdapter.KEY_CREATED_DATE));
        // createBpReading stores created_date in this exact text form.
        SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date newDate = null;
        try{
            newDate = iso8601Format.parse(dateTime);
        }catch(ParseException ex){

        }
        long when = newDate.getTime();
        String newStringDate1 = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT).format(when);
        // Lowercases the marker to match the time button's am/pm style, e.g. 3:05 PM becomes 3:05
        // pm.
        String newStringDate = newStringDate1.replaceAll("AM", "am").replaceAll("PM", "pm");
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
        // Three-stop gradients fade out at both ends; only the middle stop is replaced below.
        int colColors []= {0, -7829368, 0};
        int colors []= {0, -16711936, 0};
        int gradientColors[] = globalVars.getGradientColors();
        // Reread on every bind, so a changed good range shows at the next redraw.
        goodSysLow = settings.getInt(STRING_GOOD_SYS_LOW, DEFAULT_GOOD_SYS_LOW);
        goodSysHigh = settings.getInt(STRING_GOOD_SYS_HIGH, DEFAULT_GOOD_SYS_HIGH);
        goodDiaLow = settings.getInt(STRING_GOOD_DIA_LOW, DEFAULT_GOOD_DIA_LOW);
        goodDiaHigh = settings.getInt(STRING_GOOD_DIA_HIGH, DEFAULT_GOOD_DIA_HIGH);
        GradientDrawable gDGray = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colColors);
        TextView tColorCol1 = (TextView) view.findViewById(R.id.txtRowColorCol1);
         tColorCol1.setBackgroundDrawable(gDGray);
        TextView tColorCol2 = (TextView) view.findViewById(R.id.txtRowColorCol2);
         tColorCol2.setBackgroundDrawable(gDGray);
        TextView tColorCol3 = (TextView) view.findViewById(R.id.txtRowColorCol3);
         tColorCol3.setBackgroundDrawable(gDGray);
        // Parsed back from the text just set, so a non-numeric column throws here.
        int isystolic =  Integer.parseInt(tSystolic.getText().toString());
        int idiastolic =   Integer.parseInt(tDiastolic.getText().toString());
        int gradientIndex = 0; //Hypo tension
        // Bands are checked from most to least severe and the first match wins. Either value alone
        // can raise the band, e.g. 150/70 gets 3 from its systolic.
        if(isystolic<180 && idiastolic< 120){
            if(isystolic >=160 && isystolic <=179 || idiastolic >=100 && idiastolic <=119 ){
                gradientIndex = 4;
            }else if(isystolic >=140 && isystolic <=159 || idiastolic >=95 && idiastolic <=99 ){
                gradientIndex = 3;
            }else if(isystolic >=goodSysHigh && isystolic <=139 || idiastolic >=goodDiaHigh && idiastolic <=95 ){
                gradientIndex = 2;
            }else if(isystolic >=goodSysLow && idiastolic >=goodDiaLow)  {
                if(isystolic >=goodSysLow && isystolic <=goodSysHigh && idiastolic >=goodDiaLow &&  idiastolic <=goodDiaHigh )
                gradientIndex = 1;
            }else{
                gradientIndex = 0;
            }
        }else{
            // Systolic 180 or more, or diastolic 120 or more, skips the other bands.
            gradientIndex = 5;
        }


        TextView tColor = (TextView) view.findViewById(R.id.txtRowColor);
         // gradientIndex runs from 0 to 5, so getGradientColors must return at least six entries.
         colors[1] = gradientColors[gradientIndex];
        GradientDrawable gD = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
         tColor.setBackgroundDrawable(gD);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the ListView adds the row itself.
        View v = inflater.inflate(R.layout.reading_row, parent, false);
        return v;

    }

}
