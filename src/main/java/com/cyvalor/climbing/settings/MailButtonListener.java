/*
 * Handles a click by asking the system, through the held AboutActivity, to open a new message in a
 * mail app using an empty mailto: SENDTO intent.
 */
package com.cyvalor.climbing.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class MailButtonListener implements View.OnClickListener {

    private final AboutActivity activity;

    MailButtonListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // Opens a new mail in the user's mail app.
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
    }
}
