/*
 * Application-wide holder shared by every activity, keeping an in-memory map of preference values
 * that starts empty, the preferences file name and a fixed list of six colors.
 */
package com.elretor.healthapps.bpreportfree;

import android.app.Application;
import android.graphics.Color;

import java.util.HashMap;

public class GlobalVariables extends Application {
	private HashMap<String, Object> preferences = new HashMap<String, Object>();
	private final String preferencesFileName = "BPReportPreferences";
	private final int[] gradientColors = { Color.WHITE, Color.GREEN, Color.CYAN, Color.YELLOW, Color.rgb(255, 116, 0), Color.RED};

	void setPreference(String aKey, Object aValue) {
		preferences.put(aKey, aValue);
	}
	
	/**
	 * Returns null for a key that was never set.
	 */
	Object getPreference(String aKey) {
		if (preferences.containsKey(aKey)) {
			return preferences.get(aKey);
		} else {
			return null;
		}
	}
	
	public String getPreferencesFileName() {
		return preferencesFileName;
	}
	
	/**
	 * Returns the same array instance on every call.
	 */
	public int[] getGradientColors() {
		return gradientColors;
	}
}
