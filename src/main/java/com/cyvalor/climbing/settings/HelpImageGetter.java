/*
 * Resolves the image names used in the help HTML to two bundled drawables, and returns null for
 * any other name.
 */
package com.cyvalor.climbing.settings;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;

import com.cyvalor.climbing.R;

final class HelpImageGetter implements Html.ImageGetter {

	private final HelpActivity activity;

	HelpImageGetter(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final Drawable getDrawable(String source) {
		Drawable d;
		Log.d("TEST", "IMAGE = " + source);
		
		if (source.equals("screen1.png")) {
			d = activity.getResources().getDrawable(R.drawable.screen1);
		} else if (source.equals("screen2.png")) {
			d = activity.getResources().getDrawable(R.drawable.screen2);
		} else
			return null;
		// A freshly loaded drawable has empty bounds and would not be drawn, so its bounds are set
		// to the image's intrinsic size.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

		return d;
	}

}
