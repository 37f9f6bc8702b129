/*
 * OK handler of the settings popup: reads the publish and share checkboxes and the name field at
 * click time and passes them to the owner's SettingsCallback. With no callback set, nothing is
 * read or reported.
 */
package com.cyvalor.climbing;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

final class SaveClickListener implements DialogInterface.OnClickListener {
  final DialogHelper owner;
  private final CheckBox publishBox;
  private final CheckBox shareBox;
  private final EditText nameField;

  SaveClickListener(DialogHelper owner, CheckBox publishBox, CheckBox shareBox, EditText nameField) {
    this.owner = owner;
    this.publishBox = publishBox;
    this.shareBox = shareBox;
    this.nameField = nameField;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    if (owner.listener != null) {
      boolean publish = publishBox.isChecked();
      boolean share = shareBox.isChecked();
      // Passed as typed, possibly empty.
      String name = nameField.getText().toString();
      owner.listener.onSettingsSaved(publish, share, name);
    }
  }
}
