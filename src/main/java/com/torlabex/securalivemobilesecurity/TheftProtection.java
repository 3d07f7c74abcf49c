/*
 * This screen configures theft protection, with a saved password guarding every change. A tap on a
 * protection row goes through onMenuClick: with no saved password the user is sent to
 * CreatePassword, and otherwise a password dialog opens. When the password matches, onDialogOk
 * flips the row and adds or removes the matching command in IkarusRemoteControl. Lock, wipe and
 * uninstall block need device admin rights first; when those are missing, the admin request is
 * given the row id, which onActivityResult receives back as the request code to finish the toggle.
 * Info text views open explanation dialogs, and a separate dialog stores a trusted number in
 * Prefs.
 */
package com.torlabex.securalivemobilesecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.torlabex.securalivemobilesecurity.core.AdminReceiver;
import com.torlabex.securalivemobilesecurity.core.commands.RemoteLockAlarmCommand;
import com.torlabex.securalivemobilesecurity.core.commands.RemoteLockCommand;
import com.torlabex.securalivemobilesecurity.utils.Constants;
import com.torlabex.securalivemobilesecurity.utils.Prefs;
import com.torlabex.securalivemobilesecurity.utils.Utils;
import com.torlabex.securalivemobilesecurity.view.TheftProtectionItem;

/**
 * Acts as the click listener for the info text views and the create and change password buttons;
 * protection rows use onMenuClick instead.
 */
public class TheftProtection extends Activity implements View.OnClickListener {

	/**
	 * Each row id is used three ways: as a switch case in onDialogOk, as the admin request id, and
	 * as the request code in onActivityResult. Each must equal the id of its TheftProtectionItem
	 * in the layout.
	 */
	private static final int LOCK_CODE = R.id.locking_info;
	private static final int UNINSTALL_CODE = R.id.uninstall_block;
	private static final int WIPE_CODE = R.id.reset_info;

	/**
	 * Info labels next to each row; tapping one shows an explanation dialog and never changes any
	 * setting.
	 */
	private TextView mResetTextView;
	private TextView mLockTextView;
	private TextView mLocateTextView;
	private TextView mAlarmTextView;
	private TextView mSimTextView;

	private TextView mUninstTextView;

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

		// All six labels share this activity's onClick, which maps each view id to a header and
		// body string pair.
		mResetTextView.setOnClickListener(this);
		mLockTextView.setOnClickListener(this);
		mLocateTextView.setOnClickListener(this);
		mAlarmTextView.setOnClickListener(this);
		mSimTextView.setOnClickListener(this);
		mUninstTextView.setOnClickListener(this);

		findViewById(R.id.create_password).setOnClickListener(this);
		findViewById(R.id.change_password).setOnClickListener(this);

		// Edits the stored trusted number, while the listener below only shows information about
		// it.
		findViewById(R.id.edit_trusted_number).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setTrustedNumberDialog();
					}
				});

		findViewById(R.id.reset_password_info).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showTrustNumberDialog();
					}
				});
		// Runs on the first visit only. The flag is written right after the dialog is shown,
		// whether or not the user reads it, so later launches skip it.
		if (!Prefs.showedTrustedDialog(this)) {
			showTrustNumberDialog();
			Prefs.putBoolean(this, Constants.TRUSTED_NUMBER_DIALOG, true);
		}

	}

	/**
	 * Runs from onResume so the buttons update after returning from CreatePassword: the create
	 * button shows without a saved password, the change button with one.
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

	/**
	 * The parent of v must be a TheftProtectionItem, because the parent's id selects the case in
	 * onDialogOk; any other parent makes the cast throw.
	 */
	public void onMenuClick(View v) {
		if (!IkarusPassword.isPasswordSaved(this)) {
			startActivity(new Intent(this, CreatePassword.class));
		} else {
			getPasswordDialog(((TheftProtectionItem) v.getParent()).getId());
		}
	}

	/**
	 * The OK handler captures id. A wrong password closes the dialog with no message and leaves
	 * every row unchanged.
	 */
	private void getPasswordDialog(final int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
				R.layout.et_dialog, null);
		final EditText input = (EditText) view.findViewById(R.id.editText);

		builder.setView(view).setTitle(getText(R.string.alert_dialog_title))
				.setMessage(getText(R.string.alert_dialog_message))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (IkarusPassword.equalsSavedPassword(
								TheftProtection.this, input.getText()
										.toString())) {
							onDialogOk(id);
						}
						dialog.cancel();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	private void showTrustNumberDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getText(R.string.alert_dialog_trusted_info_title))
				.setMessage(getText(R.string.alert_dialog_trusted_info_message))
				.setNeutralButton(R.string.ok, null).create().show();

	}

	/**
	 * The field is prefilled with the current number. The phone input type only picks the
	 * keyboard, and any text, including an empty string, is saved exactly as typed.
	 */
	private void setTrustedNumberDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
				R.layout.et_dialog, null);
		final EditText input = (EditText) view.findViewById(R.id.editText);

		input.setText(Prefs.getTrustedNumber(this));
		input.setInputType(EditorInfo.TYPE_CLASS_PHONE);

		builder.setView(view)
				.setTitle(getText(R.string.alert_dialog_trusted_title))
				.setMessage(getText(R.string.alert_dialog_trusted_message))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Prefs.setTrustedNumber(TheftProtection.this, input
								.getText().toString());
						dialog.cancel();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * Toggles the feature for row id. The row's checked state is read before it is flipped:
	 * checked means remove the remote command, unchecked means add it.
	 */
	public void onDialogOk(int id) {
		// Its checked state before the flip decides whether the command is removed or added.
		TheftProtectionItem item = (TheftProtectionItem) findViewById(id);

		switch (id) {
		case LOCK_CODE:

			// Without admin rights the row is not flipped here. After the user grants the request,
			// onActivityResult registers the lock command and checks the row.
			if (!IkarusDeviceAdminstratorControl
					.isAppDeviceAdministrator(this)) {
				IkarusDeviceAdminstratorControl.setAppAsDeviceAdministrator(
						this, R.id.locking_info);
			} else {
				if (item.isChecked()) {
					IkarusRemoteControl
							.removeCommands(RemoteLockCommand.class);
					Log.d("REMOTE", "Removing Lock command");
				} else {
					IkarusRemoteControl
							.addCommand(
									getString(R.string.command_lock),
									new RemoteLockCommand(
											getString(R.string.command_lock_ok),
											getString(R.string.command_lock_fail)));
				}
				// The flip comes after the command change, so a checked row means the command is
				// registered.
				item.setChecked(!item.isChecked());
			}
			break;
		case WIPE_CODE:
			if (!IkarusDeviceAdminstratorControl
					.isAppDeviceAdministrator(this)) {
				IkarusDeviceAdminstratorControl.setAppAsDeviceAdministrator(
						this, R.id.reset_info);
			} else {
				if (item.isChecked()) {
					IkarusRemoteControl
							.removeCommands(IkarusRemoteCommandWipe.class);
					Log.d("REMOTE", "Removing Wipe command");
					// Turning wipe off also gives up the device admin rights, unless remote lock
					// still needs them.
					if (!((TheftProtectionItem) findViewById(LOCK_CODE)).isChecked()) {
						IkarusDeviceAdminstratorControl
								.removeAppAsDeviceAdministrator(this);
					}
				} else {
					IkarusRemoteControl
							.addCommand(
									getString(R.string.command_reset),
									new IkarusRemoteCommandWipe(
											getString(R.string.command_reset_ok),
											getString(R.string.command_reset_fail)));
				}
				item.setChecked(!item.isChecked());
			}
			break;
		case R.id.remote_info:
			// Locate changes only while GPS is on. Otherwise the GPS settings open, the row stays
			// as it was, and the user must tap the row again afterwards.
			if (Utils.checkGPS(this)) {
				if (item.isChecked()) {
					IkarusRemoteControl
							.removeCommands(IkarusRemoteCommandLocate.class);
					Log.d("REMOTE", "Removing Locate command");
				} else {
					IkarusRemoteControl
							.addCommand(
									getString(R.string.command_remote),
									new IkarusRemoteCommandLocate(
											getString(R.string.command_remote_ok),
											getString(R.string.command_remote_fail)));
				}
				item.setChecked(!item.isChecked());
			} else {
				Utils.showGPSSettings(this);
			}
			break;
		// Alarm needs neither admin rights nor GPS, so it always toggles.
		case R.id.alarm_info:
			if (item.isChecked()) {
				IkarusRemoteControl
						.removeCommands(RemoteLockAlarmCommand.class);
				Log.d("REMOTE", "Removing Alarm command");
			} else {
				IkarusRemoteControl
						.addCommand(
								getString(R.string.command_alarm),
								new RemoteLockAlarmCommand(
										getString(R.string.command_alarm_ok),
										getString(R.string.command_alarm_fail)));
			}
			item.setChecked(!item.isChecked());
			break;
		case R.id.sim_info:
			// enable gets the new state, which is the opposite of the current one. For example, an
			// unchecked row calls enable(true), becomes checked, and the log then prints true.
			IkarusSimChangeDetector.enable(!item.isChecked());
			item.setChecked(!item.isChecked());
			Log.d("REMOTE", "SimChangeListener state:" + item.isChecked());
			break;
		case R.id.lock_app:
			// Only the row's checked state changes; no service is called from here.
			item.setChecked(!item.isChecked());
			Log.d("REMOTE", "LockApp state:" + item.isChecked());
			break;
		case UNINSTALL_CODE:
			// Unlike lock and wipe, this row flips before the check. Admin rights are dropped when
			// the new state is unchecked.
			if (!AdminReceiver.isDeviceAdmin(this)) {
				AdminReceiver.activate(this, R.id.uninstall_block);
			} else {
				item.setChecked(!item.isChecked());
				if (!item.isChecked()) {
					AdminReceiver.deactivate(this);
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled admin request leaves the row unchanged. Lock and wipe codes register their
		// command here, and any other code, such as the uninstall row, only gets its row checked.
		if (resultCode == RESULT_OK) {
			TheftProtectionItem item = (TheftProtectionItem) findViewById(requestCode);
			switch (requestCode) {
			default:
				break;
			case LOCK_CODE:
				IkarusRemoteControl
						.addCommand(
								getString(R.string.command_lock),
								new RemoteLockCommand(
										getString(R.string.command_lock_ok),
										getString(R.string.command_lock_fail)));
				break;
			case WIPE_CODE:
				IkarusRemoteControl
						.addCommand(
								getString(R.string.command_reset),
								new IkarusRemoteCommandWipe(
										getString(R.string.command_reset_ok),
										getString(R.string.command_reset_fail)));
				break;
			}
			item.setChecked(true);
		}
	}

	@SuppressWarnings("unused")
	private IkarusRemoteControlLockScreenFrontend.Parameters getLockScreenParameters() {
		IkarusRemoteControlLockScreenFrontend.Parameters parameters = new IkarusRemoteControlLockScreenFrontend.Parameters();
		parameters.layoutId = R.layout.lock_screen;
		parameters.passwordButtonId = R.id.enter_password;
		parameters.emergencyCallButtonId = R.id.emergency_call;
		parameters.passwordTextBoxId = R.id.password_edit_text;
		return parameters;
	}

	/**
	 * Both arguments are string resource ids. The dialog has a single OK button that only closes
	 * it.
	 */
	private void showInfoDialog(int titleStringID, int messageStringID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getText(titleStringID))
				.setMessage(getText(messageStringID)).setNeutralButton(R.string.ok, null)
				.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_password:
			startActivity(new Intent(this, CreatePassword.class));
			break;
		case R.id.reset_info_tv:
			showInfoDialog(R.string.information_remotewipe_header,
					R.string.information_remotewipe_body);
			break;
		case R.id.locking_info_tv:
			showInfoDialog(R.string.information_remotelock_header,
					R.string.information_remotelock_body);
			break;
		case R.id.remote_info_tv:
			showInfoDialog(R.string.information_remotelocate_header,
					R.string.information_remotelocate_body);
			break;
		case R.id.alarm_info_tv:
			showInfoDialog(R.string.information_remotealarm_header,
					R.string.information_remotealarm_body);
			break;
		case R.id.sim_info_tv:
			showInfoDialog(R.string.information_simprotection_header,
					R.string.information_simprotection_body);
			break;
		case R.id.lock_app_info:
			showInfoDialog(R.string.app_locking,
					 R.string.wizard_app_lock);
			break;
		case R.id.uninstall_block_info:
			showInfoDialog(R.string.uninstall_protection,
					 R.string.uninstall_protection_dialog);
			break;
		// This button is visible only while a password is saved, as set by initConfiguration.
		case R.id.change_password:
			startActivity(new Intent(this, ChangePassword.class));
			break;
		}
	}

}
