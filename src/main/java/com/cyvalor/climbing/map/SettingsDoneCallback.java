/*
 * Handles the update popup. It ignores the dialog's values and only saves the current version, so
 * hasVersionChanged is false afterward.
 */
package com.cyvalor.climbing.map;

import com.cyvalor.climbing.SettingsCallback;

final class SettingsDoneCallback implements SettingsCallback 
{


	 SettingsDoneCallback(MapViewActivity activity)
	 {
		 this.activity = activity;
	 }

	 final MapViewActivity activity;
	 
		@Override
		public final void onSettingsSaved(final boolean publishNick,
				final boolean shareNick, String nick)
		{
			activity.saveCurrentVersion();
		}
}
