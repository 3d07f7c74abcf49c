/*
 * Lets the user replace the saved password. The old password must match the one stored by
 * IkarusPassword, and the new one must be 6 to 15 characters and typed identically twice before it
 * is saved and the screen closes. A checkbox switches all three fields between masked and visible
 * input.
 */
package com.torlabex.securalievmobilesecuritypaid;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.ikarussecurity.android.theftprotection.IkarusPassword;

public class ChangePassword extends Activity {

	private Button mContinueButton;
	private CheckBox mShowPassword;
	private EditText mFirstPassword, mSecondPassword, mOldPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_password);

		mContinueButton = (Button) findViewById(R.id.btn_continue);

		mContinueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPassword();
			}
		});

		mShowPassword = (CheckBox) findViewById(R.id.show_password);
		// The listener is attached before the fields are looked up below; it only runs on a user
		// tap, after onCreate has assigned them.
		mShowPassword
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mFirstPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							mSecondPassword
									.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							mOldPassword
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							// Unchecked restores TYPE_CLASS_TEXT with the password variation,
							// which is the masked input type. Checked sets the visible-password
							// variation of the same class.
							mOldPassword
							.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
									| InputType.TYPE_CLASS_TEXT);
							mFirstPassword
									.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
											| InputType.TYPE_CLASS_TEXT);
							mSecondPassword
									.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
											| InputType.TYPE_CLASS_TEXT);
						}
					}
				});

		mOldPassword = (EditText) findViewById(R.id.old_password);
		mFirstPassword = (EditText) findViewById(R.id.password_first);
		mSecondPassword = (EditText) findViewById(R.id.password_second);

	}

	/**
	 * Checks run in order and stop at the first failure with a toast, saving nothing: old password
	 * first, then the length of the new one, then the match. Example: a 5-character new password
	 * fails the length check even if both copies agree; 15 characters passes. Only the first
	 * field's length is checked, since the second must equal it.
	 */
	private void checkPassword() {
		if (!IkarusPassword.equalsSavedPassword(this,
				mOldPassword.getText().toString())) {
			Toast.makeText(this, getString(R.string.wrong_old_password),
					Toast.LENGTH_SHORT).show();
		} else if (mFirstPassword.getText().length() < 6
				|| mFirstPassword.getText().length() > 15) {
			Toast.makeText(this, getString(R.string.password_not_match_length),
					Toast.LENGTH_SHORT).show();
		} else if (!mFirstPassword.getText().toString()
				.equals(mSecondPassword.getText().toString())) {
			Toast.makeText(this, getString(R.string.password_not_match_each_other),
					Toast.LENGTH_SHORT).show();

		} else {
			// On success the new password replaces the stored one and the screen closes without a
			// message.
			IkarusPassword.savePassword(ChangePassword.this, mFirstPassword
					.getText().toString());

			finish();
		}

	}
}
