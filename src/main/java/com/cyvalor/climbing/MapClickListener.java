/*
 * Opens the map screen for the activity's current mountain, passing its id as the string extra
 * "mountain".
 */
package com.cyvalor.climbing;

import android.content.Intent;
import android.view.View;

import com.cyvalor.climbing.map.MapViewActivity;

final class MapClickListener implements View.OnClickListener {
  final ClimbingSlopeActivity activity;

  MapClickListener(ClimbingSlopeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    Intent intent = new Intent(this.activity, MapViewActivity.class);
    // The id is sent as a string. currentMountain must not be null.
    intent.putExtra("mountain", "" + activity.currentMountain.id);
    // Reorder-to-front brings an existing map activity forward instead of stacking a new one.
    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    activity.startActivity(intent);
  }
}
