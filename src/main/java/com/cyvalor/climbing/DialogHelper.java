/*
 * Builds two alert dialogs over an activity. The settings popup pre-fills a name from the device
 * account and, when OK is pressed, reports the checkbox states and the name to a SettingsCallback.
 * The info popup is titled with the app name and version. Button and checkbox handling lives in
 * small listener classes that keep this helper so they can reach its listener field. After show,
 * both dialogs lower background dimming to 0.2 and add the blur-behind flag on the shown window.
 */
package com.cyvalor.climbing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

public final class DialogHelper {
  private final Activity activity;
  /**
   * Package-visible so SaveClickListener and DismissListener can call it; may be null, and those
   * listeners then do nothing.
   */
  final SettingsCallback listener;

  public DialogHelper(Activity activity, SettingsCallback listener) {
    this.activity = activity;
    this.listener = listener;
  }

  public final void showInitialPopup() {
    final Context context = activity.getApplicationContext();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.prefs);
    builder.setIcon(R.drawable.icon);
    LayoutInflater inflater = activity.getLayoutInflater();
    // Inflate with null parent to avoid warning about not setting hierarchy
    // param.
    View view = inflater.inflate(R.layout.initial_popup, null);
    builder.setView(view);
    final EditText nameField = (EditText) view.findViewById(R.id.editTextName);
    final CheckBox publishBox = (CheckBox) view.findViewById(R.id.checkBoxPublish);
    final CheckBox shareBox = (CheckBox) view.findViewById(R.id.checkBoxShare);

    // Gives AccountInfo its static context before the static getUserName below; the context is
    // stored only if no instance exists yet.
    AccountInfo.getInstance(context);
    nameField.setText(AccountInfo.getUserName());
    String okMsg = activity.getResources().getString(R.string.Popup_Ok);
    builder.setPositiveButton(okMsg, new SaveClickListener(this, publishBox, shareBox, nameField));
    String cancelMsg = activity.getResources().getString(R.string.Popup_Cancel);
    // Cancel has no listener, so the callback is not called and nothing is reported.
    builder.setNegativeButton(cancelMsg, null);
    AlertDialog alert = builder.create();
    alert.show();
    WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
    lp.dimAmount=0.2f;
    alert.getWindow().setAttributes(lp);
    alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    // Looked up through the shown dialog, which holds the inflated view, so this is the same box
    // as publishBox.
    CheckBox publishCheck = (CheckBox) alert.findViewById(R.id.checkBoxPublish);
    // Ticking publish enables the name field and refills it with the account name; unticking
    // clears and disables it.
    publishCheck.setOnClickListener(new PublishCheckListener(this, nameField, context));
  }

  public final void showUpdatePopup() {
    //Create a popup dialog showing the app name and version
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    PackageManager manager = activity.getPackageManager();
    String title=activity.getResources().getString(R.string.app_name);
    String versionName;
    // If the package lookup fails, the title stays the bare app name.
    try {
      PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
      versionName=" v" + info.versionName;
      title=title + versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    builder.setTitle(title);
    builder.setIcon(R.drawable.icon);
    LayoutInflater inflater = activity.getLayoutInflater();
    //Inflate with null parent to avoid warning about not setting hierarchy param.
    View view = inflater.inflate(R.layout.update_popup, null);
    builder.setView(view);
    String okMsg = activity.getResources().getString(R.string.Popup_Ok);
    // OK reports publish and share off with an empty name to the callback.
    builder.setPositiveButton(okMsg, new DismissListener(this));
    AlertDialog alert = builder.create();
    alert.show();
    WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
    lp.dimAmount=0.2f;
    alert.getWindow().setAttributes(lp);
    alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
  }
}
