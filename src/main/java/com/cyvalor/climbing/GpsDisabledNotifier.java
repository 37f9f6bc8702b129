/*
 * Shows the gps_disabled text in the waitforgpstext view when run; if the current layout lacks
 * that view, nothing happens.
 */
package com.cyvalor.climbing;

import android.view.View;
import android.widget.TextView;

final class GpsDisabledNotifier implements Runnable {
	final GpsActivity activity;

	GpsDisabledNotifier(GpsActivity activity) {
		this.activity = activity;
	}

	public final void run() {
	TextView view = (TextView) this.activity.findViewById(R.id.waitforgpstext);
	if(view != null) {
		view.setText(R.string.gps_disabled);
		view.setVisibility(View.VISIBLE);
	}
	}
}
