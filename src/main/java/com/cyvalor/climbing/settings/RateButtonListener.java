/*
 * Handles a click by opening this app's details page in the store, building a market: URI from the
 * AboutActivity's package name and starting it with ACTION_VIEW.
 */
package com.cyvalor.climbing.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class RateButtonListener implements View.OnClickListener {

    private final AboutActivity activity;

    RateButtonListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // Opens the app's own page in the store.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
