/*
 * Main menu screen that sends taps on grid items to feature screens, holds back paid features by
 * license type, and offers a password-guarded uninstall. On create it redirects a first launch to
 * the license screen, wires a scan-now shortcut that proceeds only when a signature database
 * exists, and runs the license check. Each resume refreshes the footer with the last scan date and
 * the license end. The uninstall path checks the saved password, drops device-administrator rights
 * by two routes, then asks the system to remove the package.
 */
package com.torlabex.securalivemobilesecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ikarussecurity.android.malwaredetection.IkarusMalwareDetection;
import com.ikarussecurity.android.theftprotection.IkarusDeviceAdminstratorControl;
import com.ikarussecurity.android.theftprotection.IkarusPassword;
import com.torlabex.securalivemobilesecurity.core.AdminReceiver;
import com.torlabex.securalivemobilesecurity.database.MSecureDBHelper;
import com.torlabex.securalivemobilesecurity.setup.LicenceScreen;
import com.torlabex.securalivemobilesecurity.setup.UpgradeScreen;
import com.torlabex.securalivemobilesecurity.utils.Prefs;
import com.torlabex.securalivemobilesecurity.utils.Utils;
import com.torlabex.securalivemobilesecurity.view.MenuItem;

public class MSecureActivity extends Activity implements View.OnClickListener {
	
	private MSecureDBHelper mHelper;

	private TextView lastScanDate;
	private TextView validUntil;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On first launch the license screen is started and this activity is finished.
		if (Prefs.isFirstLaunch(this)) {
			startActivity(new Intent(this, LicenceScreen.class));
			finish();
		}

		setContentView(R.layout.main_menu_grid);

		findViewById(R.id.mainMenuScanNow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a downloaded database a scan cannot run, so the user gets a dialog
				// instead of the antivirus screen.
				if (IkarusMalwareDetection.hasDatabase()) {
					Intent intent = new Intent(MSecureActivity.this, AntivirusActivity.class);
					// The SCAN_NOW extra is set true for the antivirus screen to read.
					intent.putExtra("SCAN_NOW", true);
					MSecureActivity.this.startActivity(intent);
				} else {
					Utils.showNeutralDialog(MSecureActivity.this, "Download a database first!");
				}
			}
		});
		
		
		mHelper = new MSecureDBHelper(this);

		// The last-scan text is shown in the view whose id is version.
		lastScanDate = (TextView) findViewById(R.id.version);
		validUntil = (TextView) findViewById(R.id.valid_until_footer);

		Utils.checkLicense(this);
	}


	/**
	 * Footers are refreshed on every resume, not only on create, so a scan or license change made
	 * in another screen shows on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		lastScanDate.setText(mHelper.getLastScanDateFooter());
		validUntil.setText(Prefs.getLicenseEndString(this));
	}


	public void onClick(View v) {
		Toast.makeText(this, "Clicked", Toast.LENGTH_SHORT).show();
	}
	
	public void onMenuClick(View v) {
		// The target is chosen by the id of the clicked view's parent, which must be a MenuItem or
		// the cast throws ClassCastException; ids not listed do nothing.
		switch (((MenuItem) v.getParent()).getId()) {
		case R.id.mainMenuAntiVirus:
			startActivity(new Intent(this, AntivirusActivity.class));
			break;
		case R.id.mainMenuObservation:
			startActivity(new Intent(this, Monitoring.class));
			break;
		case R.id.mainMenuWebFilter:
			// A license type of 0 shows the free-version dialog instead of the screen; the same
			// check guards theft protection and the SMS filter below.
			if (Prefs.getLicenseType(this) == 0)
				Utils.showNeutralDialog(this, "Unavailable in free version.");
			else
				startActivity(new Intent(this, URLFilter.class));
			break;
		case R.id.mainMenuTheftProtection:
			if (Prefs.getLicenseType(this) == 0)
				Utils.showNeutralDialog(this, "Unavailable in free version.");
			else
				startActivity(new Intent(this, TheftProtection.class));
			break;
		case R.id.mainMenuSmsFilter:
			if (Prefs.getLicenseType(this) == 0)
				Utils.showNeutralDialog(this, "Unavailable in free version.");
			else
				startActivity(new Intent(this, SMSBlacklist.class));
			break;
		case R.id.mainMenuUpdate:
			startActivity(new Intent(this, Update.class));
			break;
		case R.id.mainMenuInfo:
			startActivity(new Intent(this, Info.class));
			break;
		case R.id.mainMenuUninstall:
			getPasswordDialog();
			break;
		case R.id.mainMenuUpgrade:
			// Type 3 gets the already-upgraded message; any other type opens the upgrade screen.
			if (Prefs.getLicenseType(this) == 3)
				Utils.showNeutralDialog(this, "You've already got all upgrades");
			else
				startActivity(new Intent(this, UpgradeScreen.class));
			break;
		}
	}

	/**
	 * Builds a dialog around the et_dialog layout's text field; a wrong password just closes it
	 * with no message.
	 */
	private void getPasswordDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		LinearLayout v = (LinearLayout) getLayoutInflater().inflate(R.layout.et_dialog, null);
		final EditText input = (EditText) v.findViewById(R.id.editText);

		alert.setView(v).setTitle(getText(R.string.alert_dialog_title))
				.setMessage(getText(R.string.alert_dialog_message))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (IkarusPassword.equalsSavedPassword(MSecureActivity.this, input.getText().toString())) {
							// Device-admin rights are dropped first, through both the app's own
							// receiver and the library's administrator control, because Android
							// will not uninstall an active device administrator.
							if (AdminReceiver.isDeviceAdmin(MSecureActivity.this)) {
								AdminReceiver.deactivate(MSecureActivity.this);
							}

							if (IkarusDeviceAdminstratorControl.isAppDeviceAdministrator(MSecureActivity.this)) {
								IkarusDeviceAdminstratorControl.removeAppAsDeviceAdministrator(MSecureActivity.this);
							}

							// A package: URI with ACTION_DELETE asks the system installer to
							// remove this app, and the user still confirms there.
							Uri packageURI = Uri.parse("package:" + MSecureActivity.this.getPackageName());
							Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
							MSecureActivity.this.startActivity(uninstallIntent);
						}

						// The dialog is cancelled whether or not the password matched.
						dialog.cancel();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create().show();
	}
}
