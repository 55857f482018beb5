/*
 * Displays the about layout when the activity is created; it has no other behaviour and keeps no
 * saved state.
 */
package com.elretor.healthapps.bpreportfree;

import android.app.Activity;
import android.os.Bundle;

public class AboutActivity extends Activity {
    GlobalVariables globalVars;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.about);
       
    }

}
