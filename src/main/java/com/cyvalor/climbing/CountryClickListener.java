/*
 * Opens a country picker dialog that lists the activity's countryAdapter entries. The choice is
 * handled by CountrySelectListener, which reaches the activity through this listener.
 */
package com.cyvalor.climbing;

import android.app.AlertDialog;
import android.view.View;

final class CountryClickListener implements View.OnClickListener {
  final ClimbingSlopeActivity activity;

  CountryClickListener(ClimbingSlopeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    new AlertDialog.Builder(this.activity).setTitle(R.string.SelectCountry).setAdapter(this.activity.countryAdapter, new CountrySelectListener(this)).create().show();
  }
}
