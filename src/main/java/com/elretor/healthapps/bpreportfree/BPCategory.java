package com.elretor.healthapps.bpreportfree;

import android.content.SharedPreferences;

public class BPCategory {
    /**
     * Used when the preferences file holds no saved good range.
     */
    private static final int DEFAULT_GOOD_SYS_LOW = 110;
    private static final int DEFAULT_GOOD_SYS_HIGH = 130;
    private static final int DEFAULT_GOOD_DIA_LOW = 70;
    private static final int DEFAULT_GOOD_DIA_HIGH = 85;
    private static final String STRING_GOOD_SYS_LOW = "goodSysLow" ;
    private static final String STRING_GOOD_SYS_HIGH = "goodSysHigh" ;
    private static final String STRING_GOOD_DIA_LOW = "goodDiaLow" ;
    private static final String STRING_GOOD_DIA_HIGH = "goodDiaHigh" ;

    /**
     * The category of a reading, from the user's good range in settings, read on every call so a
     * changed range shows at once.
     */
    public static int getCategory(SharedPreferences settings, int isystolic, int idiastolic){
        int goodSysLow = settings.getInt(STRING_GOOD_SYS_LOW, DEFAULT_GOOD_SYS_LOW);
        int goodSysHigh = settings.getInt(STRING_GOOD_SYS_HIGH, DEFAULT_GOOD_SYS_HIGH);
        int goodDiaLow = settings.getInt(STRING_GOOD_DIA_LOW, DEFAULT_GOOD_DIA_LOW);
        int goodDiaHigh = settings.getInt(STRING_GOOD_DIA_HIGH, DEFAULT_GOOD_DIA_HIGH);
        int gradientIndex = HYPO_TENSION;
        // Bands are checked from most to least severe and the first match wins. Either value alone
        // can raise the band, e.g. 150/70 gets stage 1 from its systolic.
        if(isystolic<180 && idiastolic< 120){
            if(isystolic >=160 && isystolic <=179 || idiastolic >=100 && idiastolic <=119 ){
                gradientIndex = HYPER_TENSION_STAGE2;
            }else if(isystolic >=140 && isystolic <=159 || idiastolic >=95 && idiastolic <=99 ){
                gradientIndex = HYPER_TENSION_STAGE1;
            }else if(isystolic >=goodSysHigh && isystolic <=139 || idiastolic >=goodDiaHigh && idiastolic <=95 ){
                gradientIndex = PRE_HYPER_TENSION;
            }else if(isystolic >=goodSysLow && idiastolic >=goodDiaLow)  {
                if(isystolic >=goodSysLow && isystolic <=goodSysHigh && idiastolic >=goodDiaLow &&  idiastolic <=goodDiaHigh )
                gradientIndex = GOOD;
            }else{
                gradientIndex = HYPO_TENSION;
            }
        }else{
            // Systolic 180 or more, or diastolic 120 or more, skips the other bands.
            gradientIndex = HYPER_TENSION_CRISIS;
        }
        return gradientIndex;
    }

    /**
     * Ordered from lowest to highest pressure, the same 0 to 5 order BpCursorAdapter uses for row
     * colours.
     */
    public static final int HYPO_TENSION = 0;
    public static final int GOOD = 1;
    public static final int PRE_HYPER_TENSION = 2;
    public static final int HYPER_TENSION_STAGE1 = 3;
    public static final int HYPER_TENSION_STAGE2 = 4;
    public static final int HYPER_TENSION_CRISIS = 5;
}
