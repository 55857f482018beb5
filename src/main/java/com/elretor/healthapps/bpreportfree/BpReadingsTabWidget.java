/*
 * Builds the app's main tabbed screen after loading the stored settings into the application-wide
 * preference map. onCreate reads the counts, thresholds and contact fields from the private
 * preferences file named by GlobalVariables. It copies each value into GlobalVariables so other
 * activities can read it, and writes back any key that is not yet stored. Only after that does it
 * set the layout, request an ad for the banner, and add five tabs, each hosting its own activity
 * through an intent.
 */
package com.elretor.healthapps.bpreportfree;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TabHost;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class BpReadingsTabWidget extends TabActivity  {

    // Add the AdView in globals or class-wide

    private AdView adView;
	
	private AdRequest aRequest;

	/**
	 * Fallback bounds of the good range, used when the preferences file holds no value: systolic
	 * 110 to 130 and diastolic 70 to 85.
	 */
	private final int DEFAULT_GOOD_SYS_LOW = 110;
	private final int DEFAULT_GOOD_SYS_HIGH = 130;
	private final int DEFAULT_GOOD_DIA_LOW = 70;
	private final int DEFAULT_GOOD_DIA_HIGH = 85;

	/**
	 * Default stored under numEmails; the count under curNumEmails starts at 0 instead.
	 */
	private final int NUM_E_MAILS = 3;
	
	/**
	 * Each key names the same entry in the preferences file and in the GlobalVariables map, so the
	 * two stores line up by name.
	 */
	private final String STRING_GOOD_SYS_LOW = "goodSysLow";
	private final String STRING_GOOD_SYS_HIGH = "goodSysHigh";
	private final String STRING_GOOD_DIA_LOW = "goodDiaLow";
	private final String STRING_GOOD_DIA_HIGH = "goodDiaHigh";
	
	private final String STRING_NUM_E_MAILS = "numEmails";
	private final String STRING_CUR_NUM_E_MAILS = "curNumEmails";
	
	private final String STRING_PHONE_NUMBER = "phoneNumber";
	private final String STRING_EMAIL = "email";
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		Eula.show(this);

        // The cast throws ClassCastException unless the application object is a GlobalVariables.
        GlobalVariables globalVars = (GlobalVariables) getApplicationContext();
        
        SharedPreferences settings = getSharedPreferences(globalVars.getPreferencesFileName(), Context.MODE_PRIVATE);

		// getInt throws ClassCastException when a key holds a value of another type; the catch
		// then overwrites both counts with 3 and 0, both in the file and in memory.
		try {
			globalVars.setPreference(STRING_NUM_E_MAILS,
					settings.getInt(STRING_NUM_E_MAILS, NUM_E_MAILS));
			globalVars.setPreference(STRING_CUR_NUM_E_MAILS,
					settings.getInt(STRING_CUR_NUM_E_MAILS, 0));
		} catch (Exception e) {
			// Reading the stored counts failed: store and use the defaults
			Editor editor = settings.edit();
			editor.putInt(STRING_NUM_E_MAILS, NUM_E_MAILS);
			editor.putInt(STRING_CUR_NUM_E_MAILS, 0);
			editor.commit();
			
			globalVars.setPreference(STRING_NUM_E_MAILS, NUM_E_MAILS);
			globalVars.setPreference(STRING_CUR_NUM_E_MAILS, 0);
		}
		
		// Each threshold comes from the file if it is present and otherwise from the defaults
		// above, so a first run yields 110, 130, 70 and 85.
		globalVars.setPreference(STRING_GOOD_SYS_LOW,
				settings.getInt(STRING_GOOD_SYS_LOW, DEFAULT_GOOD_SYS_LOW)); 
		
		globalVars.setPreference(STRING_GOOD_SYS_HIGH,
				settings.getInt(STRING_GOOD_SYS_HIGH, DEFAULT_GOOD_SYS_HIGH)); 
		
		globalVars.setPreference(STRING_GOOD_DIA_LOW,
				settings.getInt(STRING_GOOD_DIA_LOW, DEFAULT_GOOD_DIA_LOW));
		
		globalVars.setPreference(STRING_GOOD_DIA_HIGH,
				settings.getInt(STRING_GOOD_DIA_HIGH, DEFAULT_GOOD_DIA_HIGH));
		
		globalVars.setPreference(STRING_PHONE_NUMBER,
				settings.getString(STRING_PHONE_NUMBER, ""));
		
		globalVars.setPreference(STRING_EMAIL,
				settings.getString(STRING_EMAIL, ""));
				
		// Only the systolic-low key is checked; when it is absent, all four thresholds resolved
		// above are written together in one commit.
		if (!settings.contains(STRING_GOOD_SYS_LOW)) {
			Editor editor = settings.edit();
			editor.putInt(STRING_GOOD_SYS_LOW,
					(Integer) globalVars.getPreference(STRING_GOOD_SYS_LOW));
			editor.putInt(STRING_GOOD_SYS_HIGH,
					(Integer) globalVars.getPreference(STRING_GOOD_SYS_HIGH));
			editor.putInt(STRING_GOOD_DIA_LOW,
					(Integer) globalVars.getPreference(STRING_GOOD_DIA_LOW));
			editor.putInt(STRING_GOOD_DIA_HIGH,
					(Integer) globalVars.getPreference(STRING_GOOD_DIA_HIGH));
			editor.commit();
		}
		
		// If the catch branch ran, these keys already exist, so this block and the next one write
		// nothing.
		if (!settings.contains(STRING_NUM_E_MAILS)) {
			Editor editor = settings.edit();
			editor.putInt(STRING_NUM_E_MAILS,
					(Integer) globalVars.getPreference(STRING_NUM_E_MAILS));
			editor.commit();
		}

		if (!settings.contains(STRING_CUR_NUM_E_MAILS)) {
			Editor editor = settings.edit();
			editor.putInt(STRING_CUR_NUM_E_MAILS,
					(Integer) globalVars.getPreference(STRING_CUR_NUM_E_MAILS));
			editor.commit();
		}

		// A missing contact field is stored as the empty string that was read above as its
		// default.
		if (!settings.contains(STRING_PHONE_NUMBER)) {
			Editor editor = settings.edit();
			editor.putString(STRING_PHONE_NUMBER,
					(String) globalVars.getPreference(STRING_PHONE_NUMBER));
			editor.commit();
		}

		if (!settings.contains(STRING_EMAIL)) {
			Editor editor = settings.edit();
			editor.putString(STRING_EMAIL,
					(String) globalVars.getPreference(STRING_EMAIL));
			editor.commit();
		}
		
        // The layout must be set before findViewById, or the lookup finds no AdView.
        setContentView(R.layout.main);
        
        // Lookup the AdView in the layout

        adView = (AdView) this.findViewById(R.id.adViewHome);
        
        // Initiate a generic request to load it with an ad
        aRequest =
            new AdRequest();
        
        adView.loadAd(aRequest);
        
        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Reusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab

        tabHost.setBackgroundColor(Color.GRAY);
        tabHost.getTabWidget().setBackgroundColor(Color.BLACK);
        
        // Tabs whose content is an intent need the local activity manager to start their
        // activities.
        tabHost.setup(getLocalActivityManager());
        
        
        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, BpReadingsActivity.class);
        // CLEAR_TOP is set on the Home, Readings and Settings intents but not on the Charts or
        // About intents.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("home").setIndicator("Home",
        		res.getDrawable(R.drawable.ic_tab_home))
            .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, ReadingsListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        spec = tabHost.newTabSpec("readings").setIndicator("Readings",
        		res.getDrawable(R.drawable.ic_tab_readings))
            .setContent(intent);
        tabHost.addTab(spec);

        // Do the same for the other tabs
        intent = new Intent().setClass(this, ReportActivity.class);
        
        spec = tabHost.newTabSpec("charts").setIndicator("Charts",
        		res.getDrawable(R.drawable.ic_tab_charts))
            .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        spec = tabHost.newTabSpec("settings").setIndicator("Settings",
        		res.getDrawable(R.drawable.ic_tab_settings))
            .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, AboutActivity.class);
        
        spec = tabHost.newTabSpec("About").setIndicator("About",
        		res.getDrawable(R.drawable.ic_tab_about))
            .setContent(intent);
        tabHost.addTab(spec);

        // Paints the TabHost's first child view black, after all five tabs have been added.
        tabHost.getChildAt(0).setBackgroundColor(Color.BLACK);
    }
    
}
