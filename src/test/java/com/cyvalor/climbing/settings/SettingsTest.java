/*
 * Builds the settings, help and about screens and the slope screen under Robolectric and checks
 * what they show, save and start. With no setUp in this class, the settings test starts its own
 * StatsServer and sets and clears the climbing.server property inside try/finally, so the server
 * stops even when an assertion fails. The help test writes an account id into a separate
 * preferences file between two builds of the help screen. The screen-on test changes a preference
 * while the slope screen is paused, so that resume picks it up.
 */
package com.cyvalor.climbing.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyvalor.climbing.AccountInfo;
import com.cyvalor.climbing.ClimbingSlopeActivity;
import com.cyvalor.climbing.Host;
import com.cyvalor.climbing.R;
import com.cyvalor.climbing.stubs.StatsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings, help and about screens, and keeping the screen on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

	private String key(int id) {
		return ctx.getString(id);
	}

	@Test
	public void settingsShowValuesSwitchShareAndSendANewName() throws Exception {
		StatsServer server = StatsServer.start(0);
		System.setProperty("climbing.server", "http://127.0.0.1:" + server.port());
		try {
			// The server gives user ids from 1 in order of first request, so this only account
			// gets id 1, where the nick is looked for below.
			shadowOf(AccountManager.get(ctx)).addAccount(new Account("jane.doe@gmail.com", "com.google"));
			AccountInfo.getInstance(ctx);
			AccountInfo.context = ctx; // the static outlives the previous test's application
			// Saved before the screen is built so that its summary shows the name.
			prefs.edit().putString(key(R.string.pref_name), "Jane Doe").commit();
			Preferences activity = Robolectric.buildActivity(Preferences.class).setup().get();
			EditTextPreference name = (EditTextPreference) activity.findPreference(key(R.string.pref_name));
			CheckBoxPreference publish = (CheckBoxPreference) activity.findPreference(key(R.string.pref_publish));
			CheckBoxPreference share = (CheckBoxPreference) activity.findPreference(key(R.string.pref_share));
			assertNotNull(activity.findPreference(key(R.string.pref_screen_on)));
			assertEquals("Jane Doe", name.getSummary());
			// Publish is checked with nothing stored for it, and share stays disabled while
			// publish is on.
			assertTrue(publish.isChecked());
			assertFalse(share.isEnabled());

			// Unticking publish enables share and also marks the settings complete.
			publish.setChecked(false);
			assertTrue(share.isEnabled());
			assertTrue(prefs.getBoolean(key(R.string.pref_settings_complete), false));

			// The complete flag is removed so the next step shows that changing the name sets it
			// again.
			prefs.edit().remove(key(R.string.pref_settings_complete)).commit();
			name.setText("JD");
			assertEquals("JD", name.getSummary());
			assertTrue(prefs.getBoolean(key(R.string.pref_settings_complete), false));
			// Polls up to 100 times 50 ms, five seconds, because the nick is uploaded off the test
			// thread; the loop ends as soon as the server holds "JD" for id 1.
			for (int i = 0; i < 100 && !"JD".equals(server.nicks.get(1L)); i++) {
				Thread.sleep(50);
			}
			assertEquals("JD", server.nicks.get(1L));
			// Once the nick is sent, need_to_send_nick reads false.
			assertFalse(prefs.getBoolean("need_to_send_nick", true));
		} finally {
			System.clearProperty("climbing.server");
			server.stop();
		}
	}

	/**
	 * A new help screen is built on each call, so the text reflects the preferences at that
	 * moment.
	 */
	private Spanned helpText() {
		Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		return (Spanned) ((TextView) help.findViewById(R.id.help_text)).getText();
	}

	@Test
	public void helpShowsTwoPicturesAndTheUserLinkOnlyWithAnAccountId() {
		Spanned text = helpText();
		ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(2, images.length);
		assertEquals(R.drawable.screen1, shadowOf(images[0].getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.screen2, shadowOf(images[1].getDrawable()).getCreatedFromResId());
		// Without an account id there are no links, and the text ends with "site.".
		assertEquals(0, text.getSpans(0, text.length(), URLSpan.class).length);
		assertTrue(text.toString().trim().endsWith("site."));

		// An id of 42 under ca_id in that file adds one link whose address ends in /user/42, and
		// the text shows the same address without its scheme after the helpTextUserLink string.
		ctx.getSharedPreferences("cycle-apps-account.pref", 0).edit().putLong("ca_id", 42).commit();
		text = helpText();
		URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals("http://www.hillsite.example/user/42", links[0].getURL());
		assertTrue(text.toString().contains(ctx.getString(R.string.helpTextUserLink)
				+ " www.hillsite.example/user/42."));
	}

	@Test
	public void aboutShowsNameAndVersionAndOpensStoreAndMail() {
		// Rate opens the package's store page through ACTION_VIEW, and mail uses ACTION_SENDTO
		// with a mailto address.
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Hill Climb Timer v1.0",
				((TextView) about.findViewById(R.id.name_version)).getText().toString());
		about.findViewById(R.id.rate_button).performClick();
		Intent rate = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.cyvalor.climbing", rate.getDataString());
		about.findViewById(R.id.mail_button).performClick();
		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
	}

	/**
	 * True when the FLAG_KEEP_SCREEN_ON bit is set in the window's flags.
	 */
	private boolean keptOn(Activity activity) {
		return (activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void screenKeptOnAsSet() {
		Host.bindTrackingService();
		ActivityController<ClimbingSlopeActivity> controller = Robolectric
				.buildActivity(ClimbingSlopeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// With pref_screen_on unset the screen is kept on; the preference is read again on each
		// resume, so a change made while paused takes effect.
		assertTrue(keptOn(controller.get()));
		controller.pause();
		prefs.edit().putBoolean(key(R.string.pref_screen_on), false).commit();
		controller.resume();
		assertFalse(keptOn(controller.get()));
		controller.pause();
		prefs.edit().putBoolean(key(R.string.pref_screen_on), true).commit();
		controller.resume();
		assertTrue(keptOn(controller.get()));
	}
}
