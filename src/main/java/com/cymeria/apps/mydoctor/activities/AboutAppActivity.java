/*
 * Shows the about screen: the installed package's versionName is read, filled into the about_text
 * string's placeholder and shown in tv_about, while the action bar's home arrow closes the screen.
 */
package com.cymeria.apps.mydoctor.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.cymeria.apps.mydoctor.R;

/**
 * The app's name, version and what it does.
 */
public class AboutAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // When the package can't be found, the version shows as an empty string and the screen
        // still opens.
        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        ((TextView) findViewById(R.id.tv_about)).setText(getString(R.string.about_text, versionName));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes, going back to whichever screen started this one; super still
        // runs and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
