/*
 * Gates the app behind the saved password. When Prefs says the app is not locked, it goes straight
 * to the main menu; otherwise the user must enter the password to continue. A launch carrying the
 * notification extra leads to the antivirus screen instead of the main menu.
 */
package com.torlabex.securalievmobilesecuritypaid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ikarussecurity.android.theftprotection.IkarusPassword;
import com.torlabex.securalievmobilesecuritypaid.core.MSNotificationManager;
import com.torlabex.securalievmobilesecuritypaid.utils.Prefs;
import com.torlabex.securalievmobilesecuritypaid.utils.Utils;

public class LockScreen extends Activity implements View.OnClickListener {

	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (!Prefs.isLocked(this)) {
			Intent intent = new Intent(this, MSecureActivity.class);
			// Starting a new task and clearing the old one drops the lock screen from the back
			// stack, so Back cannot return to it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_screen_app);
		findViewById(R.id.unlock).setOnClickListener(this);
		mPassword = (EditText) findViewById(R.id.password);
		Utils.createShortcutIcon(this);
		if (Prefs.isFirstLaunch(this))
			return;
		MSNotificationManager.showPersistentNotification(this);

	}

	@Override
	public void onClick(View v) {
		if (!IkarusPassword.equalsSavedPassword(this, mPassword.getText()
				.toString())) {
			// A wrong password only shows a dialog; the screen stays until the right password is
			// entered.
			Utils.showNeutralDialog(
					LockScreen.this,
					"Entered password is wrong. Please fill password once again");
		} else {
			if (getIntent().hasExtra("notification")) {
				Intent intent = new Intent(this, AntivirusActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(this, MSecureActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		}

	}

}
