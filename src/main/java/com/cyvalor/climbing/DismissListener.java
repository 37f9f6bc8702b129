/*
 * OK handler of the update popup: reports publish and share disabled with an empty nickname to the
 * owner's callback, if one is set.
 */
package com.cyvalor.climbing;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
  final DialogHelper owner;

  DismissListener(DialogHelper owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    if (owner.listener != null) {
      owner.listener.onSettingsSaved(false, false, "");
    }
  }
}
