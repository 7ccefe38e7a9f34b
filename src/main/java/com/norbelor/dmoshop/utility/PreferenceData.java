/*
 * Reads and writes string, int and boolean values in one app-private SharedPreferences file. Each
 * setter calls commit, which writes synchronously, so a read right after the call sees the new
 * value. This holds in any instance, because all instances open the same file by name.
 */
package com.norbelor.dmoshop.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceData {

	private static final String PREF_NAME = "dmoshop_preferences";
	private SharedPreferences sharedPreferences;

	public PreferenceData(Context context) {
		sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Missing keys read as the default passed here; the int and boolean getters do the same with 0
	 * and false.
	 */
	public String getValueFromKey(String key) {
		return sharedPreferences.getString(key, "");
	}

	public void setValue(String key, String value) {
		sharedPreferences.edit().putString(key, value).commit();
	}

	public int getValueIntFromKey(String key) {
		return sharedPreferences.getInt(key, 0);
	}

	public void setValueInt(String key, int value) {
		sharedPreferences.edit().putInt(key, value).commit();
	}

	public boolean getValueBooleanFromKey(String key) {
		return sharedPreferences.getBoolean(key, false);
	}

	public void setValueBoolean(String key, boolean value) {
		sharedPreferences.edit().putBoolean(key, value).commit();
	}
}
