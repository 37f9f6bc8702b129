/*
 * Receives the settings chosen in the DialogHelper popups.
 */
package com.cyvalor.climbing;

public interface SettingsCallback {
  public void onSettingsSaved(boolean publishEnabled, boolean shareEnabled, String nickName);
}
