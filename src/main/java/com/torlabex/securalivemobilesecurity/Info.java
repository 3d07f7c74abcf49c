/*
 * Fills the info screen from two sources. The version line is the string resource label followed
 * by this package's versionName. The license line comes from Prefs: the license type picks the
 * wording, and the end date from Prefs is shown beside it only for the trial and full types.
 */
package com.torlabex.securalivemobilesecurity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torlabex.securalivemobilesecurity.utils.Prefs;

/**
 *         This class represents the info screen with version and license state
 */

public class Info extends Activity {

    private TextView validUntil;
    private String versionString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        validUntil = (TextView) findViewById(R.id.valid_until);
        validUntil.setText(Prefs.getLicenseEndString(Info.this));

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the lookup fails, versionString stays null and the version line ends in "null".
            versionString = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView licenseText = (TextView) findViewById(R.id.license_text);
        TextView version = (TextView) findViewById(R.id.version);

        version.setText(getString(R.string.torlabex_version) + " " + versionString);

        // Must run after validUntil is assigned, because getLicenseText hides that view for free
        // licenses.
        licenseText.setText(getLicenseText());

    }

    private String getLicenseText() {
        String licenseText;
        int type = Prefs.getLicenseType(this);
        // 1 = trial license, 3 = full license
        if (type == 1) {
            licenseText = "Trial license expires on";
        } else if (type == 3) {
            licenseText = "Full license expires on";
        } else {
            // Any other type, e.g. 0 or 2, counts as free; INVISIBLE hides the date but keeps its
            // space in the layout.
            validUntil.setVisibility(View.INVISIBLE);
            licenseText = "Free license";
        }
        return licenseText;
    }

}
