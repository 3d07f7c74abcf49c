/*
 * Presents the anti-theft settings, where each row, a TheftProtectionItem, switches remote lock,
 * wipe, locate, alarm, SIM-change detection, app locking or uninstall blocking. Changing a row
 * needs a saved password: onMenuClick sends the user to CreatePassword if none exists, otherwise
 * asks for it and passes the row id to onDialogOk. onDialogOk uses the row's checked state to
 * decide whether to register or remove the matching remote command, then flips the row. Rows
 * needing device-admin rights request them first with the row id as request code, and
 * onActivityResult finishes enabling them once granted. Text views open information dialogs, and
 * onResume swaps the create- and change-password controls.
 */
package com.torlabex.securalievmobilesecuritypaid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ikarussecurity.android.theftprotection.IkarusDeviceAdminstratorControl;
import com.ikarussecurity.android.theftprotection.IkarusPassword;
import com.ikarussecurity.android.theftprotection.IkarusSimChangeDetector;
import com.ikarussecurity.android.theftprotection.remotecontrol.IkarusRemoteCommandLocate;
import com.ikarussecurity.android.theftprotection.remotecontrol.IkarusRemoteCommandWipe;
import com.ikarussecurity.android.theftprotection.remotecontrol.IkarusRemoteControl;
import com.ikarussecurity.android.theftprotection.remotecontrol.IkarusRemoteControlLockScreenFrontend;
import com.torlabex.securalievmobilesecuritypaid.core.AdminReceiver;
import com.torlabex.securalievmobilesecuritypaid.core.commands.RemoteLockAlarmCommand;
import com.torlabex.securalievmobilesecuritypaid.core.commands.RemoteLockCommand;
import com.torlabex.securalievmobilesecuritypaid.utils.Constants;
import com.torlabex.securalievmobilesecuritypaid.utils.Prefs;
import com.torlabex.securalievmobilesecuritypaid.utils.Utils;
import com.torlabex.securalievmobilesecuritypaid.view.TheftProtectionItem;

public class TheftProtection extends Activity implements View.OnClickListener {

	private TextView mResetTextView;
	private TextView mLocateTextView;
	private TextView mLockTextView;
	private TextView mAlarmTextView;
	private TextView mSimTextView;
	private TextView mUninstTextView;

	/**
	 * Request codes are the rows' view ids, so onActivityResult can find the row again with
	 * findViewById(requestCode).
	 */
	private static final int LOCK_CODE = R.id.locking_info;
	private static final int WIPE_CODE = R.id.reset_info;
	private static final int UNINSTALL_CODE = R.id.uninstall_block;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theft_protection);

		mResetTextView = (TextView) findViewById(R.id.reset_info_tv);
		mLockTextView = (TextView) findViewById(R.id.locking_info_tv);
		mLocateTextView = (TextView) findViewById(R.id.remote_info_tv);
		mAlarmTextView = (TextView) findViewById(R.id.alarm_info_tv);
		mSimTextView = (TextView) findViewById(R.id.sim_info_tv);
		mUninstTextView = (TextView) findViewById(R.id.uninstall_block_info);

		mResetTextView.setOnClickListener(this);
		mLockTextView.setOnClickListener(this);
		mLocateTextView.setOnClickListener(this);
		mAlarmTextView.setOnClickListener(this);
		mSimTextView.setOnClickListener(this);
		mUninstTextView.setOnClickListener(this);

		findViewById(R.id.create_password).setOnClickListener(this);
		findViewById(R.id.change_password).setOnClickListener(this);
		// Lets the user set the trusted phone number; the info link below only explains it.
		findViewById(R.id.edit_trusted_number).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTrustedNumberDialog();
			}
		});
		findViewById(R.id.reset_password_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTrustNumberDialog();
			}
		});

		// Shown only on the first visit; the flag written below must be the one
		// Prefs.showedTrustedDialog reads.
		if (!Prefs.showedTrustedDialog(TheftProtection.this)) {
			// The flag is set right after show returns, without waiting for OK, so leaving the
			// screen with the dialog open still counts as shown.
			showTrustNumberDialog();
			Prefs.putBoolean(TheftProtection.this, Constants.TRUSTED_NUMBER_DIALOG, true);
		}
	}

	/**
	 * Shows the create-password container when no password is saved and the change-password button
	 * when one is; running it from onResume refreshes this after returning from either password
	 * screen.
	 */
	private void initConfiguration() {
		if (IkarusPassword.isPasswordSaved(this)) {
			findViewById(R.id.create_password_container).setVisibility(View.GONE);
			findViewById(R.id.change_password).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.create_password_container).setVisibility(View.VISIBLE);
			findViewById(R.id.change_password).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initConfiguration();
	}

	public void onMenuClick(View view) {
		// Without a saved password no feature can be toggled; the user is sent to create one
		// first.
		if (!IkarusPassword.isPasswordSaved(this)) {
			startActivity(new Intent(this, CreatePassword.class));
		} else {
			// The id is that of the clicked view's parent, so each clickable view must sit
			// directly inside a TheftProtectionItem; onDialogOk switches on that id.
			getPasswordDialog(((TheftProtectionItem) view.getParent()).getId());
		}
	}

	private void getPasswordDialog(final int id) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.et_dialog, null);
		final EditText input = (EditText) layout.findViewById(R.id.editText);
		alert.setView(layout).setTitle(getText(R.string.alert_dialog_title)).setMessage(getText(R.string.alert_dialog_message))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// A wrong password only closes the dialog; nothing toggles and no message
						// appears.
						if (IkarusPassword.equalsSavedPassword(TheftProtection.this, input.getText().toString())) {
							onDialogOk(id);
						}
						dialog.cancel();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create().show();
	}

	private void showTrustNumberDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getText(R.string.alert_dialog_trusted_info_title)).setMessage(getText(R.string.alert_dialog_trusted_info_message))
				.setNeutralButton(R.string.ok, null).create().show();
	}

	private void setTrustedNumberDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.et_dialog, null);
		final EditText input = (EditText) layout.findViewById(R.id.editText);
		// Prefilled with the stored number and limited to a phone keyboard.
		input.setText(Prefs.getTrustedNumber(this));
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		alert.setView(layout).setTitle(getText(R.string.alert_dialog_trusted_title)).setMessage(getText(R.string.alert_dialog_trusted_message))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Saves the entered text when OK is tapped; Cancel keeps the stored
						// number.
						Prefs.setTrustedNumber(TheftProtection.this, input.getText().toString());
						dialog.cancel();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create().show();
	}

	public void onDialogOk(int id) {
		// Ids not handled by any case pass through the switch with no effect.
		TheftProtectionItem item = (TheftProtectionItem) findViewById(id);
		switch (id) {
		case R.id.locking_info:
			// Without admin rights the request is started and the method stops; the command is
			// added and the row checked in onActivityResult if the user grants them.
			if (!IkarusDeviceAdminstratorControl.isAppDeviceAdministrator(this)) {
				IkarusDeviceAdminstratorControl.setAppAsDeviceAdministrator(this, LOCK_CODE);
				break;
			}
			// The row's checked state decides the action: checked removes every command of this
			// class, unchecked registers one under the command_lock string, and the row is then
			// flipped; an unchecked row thus gets the command added and ends up checked.
			if (item.isChecked()) {
				IkarusRemoteControl.removeCommands(RemoteLockCommand.class);
				Log.d("REMOTE", "Removing Lock command");
			} else {
				IkarusRemoteControl.addCommand(getString(R.string.command_lock),
						new RemoteLockCommand(getString(R.string.command_lock_ok), getString(R.string.command_lock_fail)));
			}
			item.setChecked(!item.isChecked());
			break;
		case R.id.reset_info:
			if (!IkarusDeviceAdminstratorControl.isAppDeviceAdministrator(this)) {
				IkarusDeviceAdminstratorControl.setAppAsDeviceAdministrator(this, WIPE_CODE);
				break;
			}
			if (item.isChecked()) {
				IkarusRemoteControl.removeCommands(IkarusRemoteCommandWipe.class);
				Log.d("REMOTE", "Removing Wipe command");
				// Turning wipe off also drops device admin rights, unless remote lock still needs
				// them, so the next time lock or wipe is enabled the admin request starts again.
				if (!((TheftProtectionItem) findViewById(LOCK_CODE)).isChecked()) {
					IkarusDeviceAdminstratorControl.removeAppAsDeviceAdministrator(this);
				}
			} else {
				IkarusRemoteControl.addCommand(getString(R.string.command_reset),
						new IkarusRemoteCommandWipe(getString(R.string.command_reset_ok), getString(R.string.command_reset_fail)));
			}
			item.setChecked(!item.isChecked());
			break;
		case R.id.remote_info:
			// Locate is switched either way only while GPS is on; otherwise the GPS settings open
			// and the row keeps its state, so the user must tap again.
			if (!Utils.checkGPS(this)) {
				Utils.showGPSSettings(this);
				break;
			}
			if (item.isChecked()) {
				IkarusRemoteControl.removeCommands(IkarusRemoteCommandLocate.class);
				Log.d("REMOTE", "Removing Locate command");
			} else {
				IkarusRemoteControl.addCommand(getString(R.string.command_remote),
						new IkarusRemoteCommandLocate(getString(R.string.command_remote_ok), getString(R.string.command_remote_fail)));
			}
			item.setChecked(!item.isChecked());
			break;
		// Alarm needs neither admin rights nor GPS.
		case R.id.alarm_info:
			if (item.isChecked()) {
				IkarusRemoteControl.removeCommands(RemoteLockAlarmCommand.class);
				Log.d("REMOTE", "Removing Alarm command");
			} else {
				IkarusRemoteControl.addCommand(getString(R.string.command_alarm),
						new RemoteLockAlarmCommand(getString(R.string.command_alarm_ok), getString(R.string.command_alarm_fail)));
			}
			item.setChecked(!item.isChecked());
			break;
		case R.id.sim_info:
			// The new state is computed before the flip: an unchecked row calls enable(true) and
			// then becomes checked, so the log shows true.
			IkarusSimChangeDetector.enable(!item.isChecked());
			item.setChecked(!item.isChecked());
			Log.d("REMOTE", "SimChangeListener state:" + item.isChecked());
			break;
		case R.id.lock_app:
			// Only the row's state changes here; nothing is registered.
			item.setChecked(!item.isChecked());
			Log.d("REMOTE", "LockApp state:" + item.isChecked());
			break;
		case UNINSTALL_CODE:
			// Uninstall blocking uses the app's own AdminReceiver rather than the library's admin
			// control, and requests activation with UNINSTALL_CODE.
			if (!AdminReceiver.isDeviceAdmin(this)) {
				AdminReceiver.activate(this, UNINSTALL_CODE);
				break;
			}
			// Flipped before the check: turning on only marks the row, since rights already exist;
			// turning off also deactivates the admin receiver.
			item.setChecked(!item.isChecked());
			if (!item.isChecked()) {
				AdminReceiver.deactivate(this);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A refused or cancelled request returns another result code, leaving the row and the
		// commands unchanged.
		if (resultCode == RESULT_OK) {
			TheftProtectionItem item = (TheftProtectionItem) findViewById(requestCode);
			switch (requestCode) {
			case LOCK_CODE:
				IkarusRemoteControl.addCommand(getString(R.string.command_lock),
						new RemoteLockCommand(getString(R.string.command_lock_ok), getString(R.string.command_lock_fail)));
				break;
			case WIPE_CODE:
				IkarusRemoteControl.addCommand(getString(R.string.command_reset),
						new IkarusRemoteCommandWipe(getString(R.string.command_reset_ok), getString(R.string.command_reset_fail)));
				break;
			}
			// Runs for every granted request; for UNINSTALL_CODE no command is added, so only the
			// row is checked.
			item.setChecked(true);
		}
	}

	private IkarusRemoteControlLockScreenFrontend.Parameters getLockScreenParameters() {
		// Maps the lock-screen layout and its password button, emergency-call button and password
		// field to ids, in the parameter object the lock-screen frontend takes.
		IkarusRemoteControlLockScreenFrontend.Parameters param = new IkarusRemoteControlLockScreenFrontend.Parameters();
		param.layoutId = R.layout.lock_screen;
		param.passwordButtonId = R.id.enter_password;
		param.emergencyCallButtonId = R.id.emergency_call;
		param.passwordTextBoxId = R.id.password_edit_text;
		return param;
	}

	/**
	 * A null neutral listener means OK just dismisses the dialog.
	 */
	private void showInfoDialog(int title, int message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getText(title)).setMessage(getText(message)).setNeutralButton(R.string.ok, null).create().show();
	}

	@Override
	public void onClick(View v) {
		// Information text views open explanation dialogs; the two password buttons open their own
		// screens.
		switch (v.getId()) {
		case R.id.create_password:
			startActivity(new Intent(this, CreatePassword.class));
			break;
		case R.id.reset_info_tv:
			showInfoDialog(R.string.information_remotewipe_header, R.string.information_remotewipe_body);
			break;
		case R.id.locking_info_tv:
			showInfoDialog(R.string.information_remotelock_header, R.string.information_remotelock_body);
			break;
		case R.id.remote_info_tv:
			showInfoDialog(R.string.information_remotelocate_header, R.string.information_remotelocate_body);
			break;
		case R.id.alarm_info_tv:
			showInfoDialog(R.string.information_remotealarm_header, R.string.information_remotealarm_body);
			break;
		case R.id.sim_info_tv:
			showInfoDialog(R.string.information_simprotection_header, R.string.information_simprotection_body);
			break;
		case R.id.lock_app_info:
			showInfoDialog(R.string.app_locking, R.string.wizard_app_lock);
			break;
		case R.id.uninstall_block_info:
			showInfoDialog(R.string.uninstall_protection, R.string.uninstall_protection_dialog);
			break;
		case R.id.change_password:
			startActivity(new Intent(this, ChangePassword.class));
			break;
		}
	}
}
