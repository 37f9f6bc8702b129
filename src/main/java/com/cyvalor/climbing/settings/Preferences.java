/*
 * Builds the settings screen from the preferences XML and shows each text setting's current value
 * as its summary. A change listener is registered in onResume and removed in onPause, so edits are
 * handled only while the screen is in front. The share setting is disabled whenever publishing is
 * on. Editing the publish or nickname setting can mark the settings as completed. A nickname
 * change also stores a send flag and starts the account task asynchronously.
 */
package com.cyvalor.climbing.settings;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cyvalor.climbing.AccountInfo;
import com.cyvalor.climbing.R;
import com.cyvalor.climbing.HttpUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class Preferences extends PreferenceActivity implements OnSharedPreferenceChangeListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Set summary text with all of the settings
		// in settings window
		Map<String, ?> prefsMap = getPreferenceScreen().getSharedPreferences().getAll();
		// Every stored key is checked, but only keys backed by an EditTextPreference on this
		// screen get a summary; other preference types and keys with no preference are skipped.
		Iterator<? extends Entry<String, ?>> iterator = prefsMap.entrySet().iterator();
		
		while(iterator.hasNext())
		{
			Entry<String, ?> entry = iterator.next();
			
			Preference pref = findPreference(entry.getKey());
			if(pref instanceof EditTextPreference) {
				EditTextPreference editPref = (EditTextPreference) pref;
				editPref.setSummary(editPref.getText());
			}
		}
		
		// Publishing defaults to on when unset, which leaves the share setting disabled until
		// publishing is turned off.
		boolean pubEnabled = getPreferenceScreen().getSharedPreferences().getBoolean(getResources().getString(R.string.pref_publish), true);
		findPreference(getResources().getString(R.string.pref_share)).setEnabled(!pubEnabled);

		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		Preference pref = findPreference(key);
		
		Preference completedPref = findPreference(getResources().getString(R.string.pref_settings_complete));
		
		if(pref instanceof EditTextPreference){
			EditTextPreference editPref = (EditTextPreference) pref;
			editPref.setSummary(editPref.getText());
		}
		
		/* Mark the settings as completed once the publish or nick name
		 * preference has been edited.
		 */
		if(completedPref == null) {
			if(key.equals(getResources().getString(R.string.pref_publish)) || key.equals(getResources().getString(R.string.pref_name))) {
				Editor edit = preferences.edit();
				edit.putBoolean(getResources().getString(R.string.pref_settings_complete), true);
				edit.commit();
			}
		}

		if(key.equals(getResources().getString(R.string.pref_name))) {
			Log.d("Preferences", "nick name changed");
			Editor edit = preferences.edit();
			// commit writes synchronously, so the flag is persisted before the asynchronous
			// account task is started.
			edit.putBoolean("need_to_send_nick", true);
			edit.commit();
			HttpUtil.runAsync(AccountInfo.getInstance(getApplicationContext()));
		}
		
		if(key.equals(getResources().getString(R.string.pref_publish))) {
			boolean pubEnabled = sharedPreferences.getBoolean(getResources().getString(R.string.pref_publish), true);
			findPreference(getResources().getString(R.string.pref_share)).setEnabled(!pubEnabled);
		}
	}
}
