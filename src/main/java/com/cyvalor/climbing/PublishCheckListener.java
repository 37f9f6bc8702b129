/*
 * Keeps the settings popup's name field in step with the publish checkbox. Checked enables and
 * focuses the field and fills in the account-derived name; unchecked clears, unfocuses and
 * disables it.
 */
package com.cyvalor.climbing;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

final class PublishCheckListener implements View.OnClickListener {
  final DialogHelper owner;
  private final EditText nameField;
  private final Context context;

  PublishCheckListener(DialogHelper owner, EditText nameField, Context context) {
    this.owner = owner;
    this.nameField = nameField;
    this.context = context;
  }

  @Override
  public final void onClick(View v) {
    if (nameField != null) {
      CheckBox checkbox = (CheckBox) v;
      boolean checked = checkbox.isChecked();
      nameField.setEnabled(checked);
      if (checked) {
        nameField.requestFocus();
        AccountInfo info = AccountInfo.getInstance(context);
        // getUserName is static; getInstance only makes sure AccountInfo has a context.
        nameField.setText(info.getUserName());
      } else {
        nameField.clearFocus();
        nameField.setText("");
      }
    }
  }
}
