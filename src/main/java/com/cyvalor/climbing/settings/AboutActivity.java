/*
 * Shows the about screen: a title built from the app name plus the installed version name, and two
 * buttons wired to the rate and mail listeners.
 */
package com.cyvalor.climbing.settings;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvalor.climbing.R;

public class AboutActivity extends Activity {
    
    /**
     * Both listeners are created during field initialization with a reference to this activity, so
     * they exist before onCreate attaches them to the buttons.
     */
    private View.OnClickListener rateListener = new RateButtonListener(this);
    private View.OnClickListener mailListener = new MailButtonListener(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.about);
        PackageManager pm = getPackageManager();
        
        String nameAndVersion = getString(R.string.app_name);
        
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
            // With a versionName of "1.2" the title becomes the app name followed by " v1.2"; if
            // the package lookup fails, the title stays as the bare app name.
            nameAndVersion += " v" +  packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        TextView nameVersionTextView = (TextView) findViewById(R.id.name_version);
        nameVersionTextView.setText(nameAndVersion);
        
        Button rateButton = (Button) findViewById(R.id.rate_button);
        rateButton.setOnClickListener(rateListener);
        
        Button mailButton = (Button) findViewById(R.id.mail_button);
        mailButton.setOnClickListener(mailListener);
        super.onCreate(savedInstanceState);
    }
    

}
