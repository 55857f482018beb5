package com.elretor.healthapps.bpreportfree;

public class BPCategory {
    public static int getCategory(){
        return HYPO_TENSION;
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
