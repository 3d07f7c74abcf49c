/*
 * Shows the app version from the package manager and a license line chosen from the stored license
 * type, with the license end date taken from Prefs.
 */
package com.torlabex.securalievmobilesecuritypaid;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torlabex.securalievmobilesecuritypaid.utils.Prefs;

public class Info extends Activity {
	private String versionString;
	private TextView validUntil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		validUntil = (TextView) findViewById(R.id.valid_until);
		validUntil.setText(Prefs.getLicenseEndString(this));

		// If the package lookup fails, the stack trace is printed and versionString keeps its
		// initial value.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionString = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView licenseText = (TextView) findViewById(R.id.license_text);
		TextView version = (TextView) findViewById(R.id.version);
		version.setText(getString(R.string.torlabex_version) + " "
				+ versionString);
		licenseText.setText(getLicenseText());
	}

	/**
	 * Besides returning the label, hides the end date for any type other than trial or full, since
	 * a free license shows no expiry; INVISIBLE keeps the view's layout space.
	 */
	private String getLicenseText() {
		int licenseType = Prefs.getLicenseType(this);

		String licenseText = null;

		// 1 = trial, 3 = full, anything else = free
		if (licenseType == 1)
			licenseText = "Trial license expires on";
		else if (licenseType == 3)
			licenseText = "Full license expires on";
		else {
			validUntil.setVisibility(View.INVISIBLE);
			licenseText = "Free license";
		}

		return licenseText;

	}
}
