/*
 * Runs the main menu. Menu taps go through onMenuClick, which maps the tapped item to a screen and
 * blocks paid features when Prefs reports license type 0. The scan-now button opens the antivirus
 * screen with the SCAN_NOW extra. The uninstall item asks for the saved password before removing
 * device-admin rights and starting the system uninstall. The footer shows the last scan date and
 * the license end date, refreshed on each resume, and a first launch is sent to the license screen
 * instead.
 */
package com.torlabex.securalievmobilesecuritypaid;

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
import com.torlabex.securalievmobilesecuritypaid.core.AdminReceiver;
import com.torlabex.securalievmobilesecuritypaid.database.MSecureDBHelper;
import com.torlabex.securalivemobilesecurity.setup.LicenceScreen;
import com.torlabex.securalievmobilesecuritypaid.setup.UpgradeScreen;
import com.torlabex.securalievmobilesecuritypaid.utils.Prefs;
import com.torlabex.securalievmobilesecuritypaid.utils.Utils;
import com.torlabex.securalievmobilesecuritypaid.view.MenuItem;

public class MSecureActivity extends Activity implements View.OnClickListener {
	private TextView lastScanDate;
	private MSecureDBHelper mHelper;
	private TextView validUntil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (Prefs.isFirstLaunch(this)) {
			startActivity(new Intent(this, LicenceScreen.class));
			finish();
		}
		setContentView(R.layout.main_menu_grid);
		findViewById(R.id.mainMenuScanNow).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Checked here too, so the antivirus screen is not opened only to refuse;
						// SCAN_NOW makes its onResume start one full scan.
						if (IkarusMalwareDetection.hasDatabase()) {
							Intent getNow = new Intent(MSecureActivity.this,
									AntivirusActivity.class);
							getNow.putExtra("SCAN_NOW", true);
							startActivity(getNow);
						} else {
							Utils.showNeutralDialog(
									MSecureActivity.this,
									"Download a database first!");
						}
					}
				});

		mHelper = new MSecureDBHelper(this);
		lastScanDate = (TextView) findViewById(R.id.version);

		validUntil = (TextView) findViewById(R.id.valid_until_footer);
		Utils.checkLicense(this);

	}

	/**
	 * Refreshed on every resume, so a scan finished or a license changed on another screen shows
	 * on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		lastScanDate.setText(mHelper.getLastScanDateFooter());
		validUntil.setText(Prefs.getLicenseEndString(this));
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(this, "Clicked", Toast.LENGTH_SHORT).show();

	}

	/**
	 * The id comes from the parent of the clicked view, which must be a MenuItem, so the click
	 * handler belongs on a child of each menu item. Paid items show a dialog for the free type (0)
	 * and open for any other type; Upgrade is refused only for type 3. When no case sets a class,
	 * as for Uninstall or an unknown id, nothing is started.
	 */
	public void onMenuClick(View v) {
		Class<?> activityToStart = null;
		MenuItem view = (MenuItem) v.getParent();

		// license type 0 = free, 3 = full
		switch (view.getId()) {
		case R.id.mainMenuAntiVirus:

			activityToStart = AntivirusActivity.class;

			break;
		case R.id.mainMenuObservation:
			activityToStart = Monitoring.class;
			break;
		case R.id.mainMenuWebFilter:
			if (Prefs.getLicenseType(this) == 0) {
				Utils.showNeutralDialog(MSecureActivity.this,
						"Unavailable in free version.");
			} else {
				activityToStart = URLFilter.class;
			}
			break;
		case R.id.mainMenuTheftProtection:
			if (Prefs.getLicenseType(this) == 0) {
				Utils.showNeutralDialog(MSecureActivity.this,
						"Unavailable in free version.");
			} else {
				activityToStart = TheftProtection.class;
			}

			break;
		case R.id.mainMenuSmsFilter:
			if (Prefs.getLicenseType(this) == 0) {
				Utils.showNeutralDialog(MSecureActivity.this,
						"Unavailable in free version.");
			} else {
				activityToStart = SMSBlacklist.class;
			}
			break;
		case R.id.mainMenuUpdate:

			activityToStart = Update.class;

			break;
		case R.id.mainMenuInfo:
			activityToStart = Info.class;
			break;
		case R.id.mainMenuUninstall:
			getPasswordDialog();
			break;
		case R.id.mainMenuUpgrade:
			if (Prefs.getLicenseType(this) == 3) {
				Utils.showNeutralDialog(MSecureActivity.this,
						"You've already got all upgrades");
			} else {
				activityToStart = UpgradeScreen.class;
			}
			break;
		}

		if (activityToStart != null) {
			Intent intent = new Intent(this, activityToStart);
			startActivity(intent);
		}
	}

	/**
	 * With the right password, device-admin rights are dropped first, because Android refuses to
	 * uninstall an app that is an active device administrator. Then ACTION_DELETE with a package:
	 * URI opens the system uninstall prompt for this app. A wrong password closes the dialog with
	 * no message.
	 */
	private void getPasswordDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout layout = (LinearLayout) this.getLayoutInflater().inflate(
				R.layout.et_dialog, null);
		final EditText input = (EditText) layout.findViewById(R.id.editText);
		builder.setView(layout)
				.setTitle(getText(R.string.alert_dialog_title))
				.setMessage(getText(R.string.alert_dialog_message))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (IkarusPassword.equalsSavedPassword(
										MSecureActivity.this, input.getText()
												.toString())) {

									// The app's own admin receiver and the SDK's administrator
									// role are each checked and removed separately.
									if (AdminReceiver
											.isDeviceAdmin(MSecureActivity.this)) {
										AdminReceiver
												.deactivate(MSecureActivity.this);
									}
									if (IkarusDeviceAdminstratorControl
											.isAppDeviceAdministrator(MSecureActivity.this))
										IkarusDeviceAdminstratorControl
												.removeAppAsDeviceAdministrator(MSecureActivity.this);
									Uri packageURI = Uri
											.parse("package:"
													+ MSecureActivity.this
															.getPackageName());
									Intent uninstallIntent = new Intent(
											Intent.ACTION_DELETE, packageURI);

									startActivity(uninstallIntent);

								}
								dialog.cancel();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
	}
}
