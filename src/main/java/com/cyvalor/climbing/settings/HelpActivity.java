/*
 * Shows the help text as HTML with tappable links and inline images. A placeholder marker in the
 * text is replaced with a link to the user's account page when an account id is stored, or with a
 * single period otherwise.
 */
package com.cyvalor.climbing.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.cyvalor.climbing.R;

public class HelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.help);
		
		Html.ImageGetter imgetter = new HelpImageGetter(this);
		TextView helpText = (TextView) findViewById(R.id.help_text);
		// Without LinkMovementMethod the anchors would render but not respond to taps.
		helpText.setMovementMethod(LinkMovementMethod.getInstance());
		
		String s = getResources().getString(R.string.helptext);
		SharedPreferences preferences = getSharedPreferences("cycle-apps-account.pref", MODE_PRIVATE);
		// -1 marks that no account id is stored, which leaves userString as a single period.
		long caId = preferences.getLong("ca_id", -1);
		String userString = ".";
		if(caId != -1) {
			userString = getResources().getString(R.string.helpTextUserLink) + "<a href=http://www.hillsite.example/user/" + caId + "> www.hillsite.example/user/" + caId + "</a>.";
		} 
		s = s.replace("#@#@#@#@#", userString);
		helpText.setText(Html.fromHtml(s, imgetter, null));
		
		super.onCreate(savedInstanceState);
	}
}
