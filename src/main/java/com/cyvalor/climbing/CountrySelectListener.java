/*
 * Maps the picked country name back to a numeric id by comparing it with the localized country
 * strings. For most matches it also sets the flag button's background. It then hands the id to the
 * activity's showCountryFlag and closes the dialog.
 */
package com.cyvalor.climbing;

import android.content.DialogInterface;

final class CountrySelectListener implements DialogInterface.OnClickListener {
  final CountryClickListener parent;

  CountrySelectListener(CountryClickListener parent) {
    this.parent = parent;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // which is the row index in countryAdapter, the same adapter the dialog was built from, so the
    // item is a country name string.
    String country = (String) this.parent.activity.countryAdapter.getItem(which);
    // Stays -1 when the name matches none of the strings, and showCountryFlag then receives -1.
    // For example, picking the entry equal to R.string.fr sets the fr drawable and passes 33.
    int countryId = -1;
    // showCountryFlag below sets the flag for this branch.
    if (country.equals(this.parent.activity.getString(R.string.nl))) {
      countryId = 31;
    } else if (country.equals(this.parent.activity.getString(R.string.be))) {
      this.parent.activity.flagButton.setBackgroundResource(R.drawable.be);
      countryId = 32;
    } else if (country.equals(this.parent.activity.getString(R.string.fr))) {
      this.parent.activity.flagButton.setBackgroundResource(R.drawable.fr);
      countryId = 33;
    } else if (country.equals(this.parent.activity.getString(R.string.jp))) {
      this.parent.activity.flagButton.setBackgroundResource(R.drawable.jp);
      countryId = 81;
    } else if (country.equals(this.parent.activity.getString(R.string.us))) {
      this.parent.activity.flagButton.setBackgroundResource(R.drawable.us);
      countryId = 1;
    } else if (country.equals(this.parent.activity.getString(R.string.it))) {
      this.parent.activity.flagButton.setBackgroundResource(R.drawable.it);
      countryId = 39;
    } else if (country.equals(this.parent.activity.getString(R.string.es))) {
      this.parent.activity.flagButton.setBackgroundResource(R.drawable.es);
      countryId = 34;
    } else if (country.equals(this.parent.activity.getString(R.string.uk))) {
      this.parent.activity.flagButton.setBackgroundResource(R.drawable.uk);
      countryId = 44;
    } else if (country.equals(this.parent.activity.getString(R.string.de))) {
      this.parent.activity.flagButton.setBackgroundResource(R.drawable.de);
      countryId = 49;
    }
    // Called for every pick, matched or not, after any background change above.
    this.parent.activity.showCountryFlag(countryId);
    dialog.dismiss();
  }
}
