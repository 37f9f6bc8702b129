/*
 * Handles the first-run settings dialog. It saves the nickname and the sharing choices to default
 * shared preferences, marks settings complete and records the app version, so later launches show
 * neither popup. With publishNick set, the editor is committed twice: once before the async
 * account task starts, then with the remaining flags.
 */
package com.cyvalor.climbing.map;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cyvalor.climbing.AccountInfo;
import com.cyvalor.climbing.HttpUtil;
import com.cyvalor.climbing.R;
import com.cyvalor.climbing.SettingsCallback;

final class SaveSettingsCallback implements SettingsCallback 
{


	 SaveSettingsCallback(MapViewActivity activity)
	 {
		 this.activity = activity;
	 }

	 final MapViewActivity activity;
	 
		@Override
		public final void onSettingsSaved(final boolean publishNick,
				final boolean shareNick, String nick)
		{
			final SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(
					activity.getBaseContext()).edit();
			// An empty nick falls back to the account's user name.
			if (nick.equals("")) {
				e
						.putString(activity.getResources().getString(
								R.string.pref_name),
								AccountInfo
										.getInstance(
												activity
														.getApplicationContext())
										.getUserName());
			} else {
				e.putString(activity.getResources().getString(R.string.pref_name),
						nick);
			}
			if (publishNick) {
				Log.d("Preferences", "nick name changed");
				e.putBoolean("need_to_send_nick", true);
				// The name and need_to_send_nick are stored before the account task is started.
				e.commit();
				HttpUtil.runAsync(AccountInfo.getInstance(activity.getApplicationContext()));
			}
			e.putBoolean(activity.getResources().getString(
					R.string.pref_publish), publishNick);
			e.putBoolean(activity.getResources().getString(R.string.pref_share),
					shareNick);
			e.putBoolean(activity.getResources().getString(
					R.string.pref_settings_complete), true);
			e.commit();
			// Runs after the commit, so this callback saves the settings and the version together.
			activity.saveCurrentVersion();
		}
}
