/*
 * Shows the installed package's version name in the textVersion label through the about_version
 * format string; the layout is passed to the base class by the constructor.
 */
package com.miretix.app.com.reside;

import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.miretix.app.base.BaseActivity;
import com.miretix.reader.R;

/**
 * About screen from the side menu: the app's name, version and contact address.
 */
public final class AboutActivity extends BaseActivity {

    public AboutActivity() {
        super(R.layout.activity_about);
    }

    @Override
    protected void initViews() {
        String version = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // A null versionName or any failure in the package lookup leaves the version empty, so
            // the label is still set, just with a blank version.
            version = info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            logException(e);
        }
        ((TextView) findViewById(R.id.textVersion)).setText(getString(R.string.about_version, version));
    }
}
