/*
 * Sets the first app password. A warning dialog appears on open. On Continue it accepts a password
 * of 6 to 15 characters that is entered identically in both fields, saves it through
 * IkarusPassword, shows a success toast and closes. No existing password is asked for. A checkbox
 * toggles both fields between masked and plain text.
 */
package com.torlabex.securalivemobilesecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.ikarussecurity.android.theftprotection.IkarusPassword;

public class CreatePassword extends Activity {

	private EditText mFirstPassword;
	private EditText mSecondPassword;
	private Button mContinueButton;
	private CheckBox mShowPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_password);

		mContinueButton = (Button) findViewById(R.id.btn_continue);
		mContinueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkPassword();
			}
		});

		mShowPassword = (CheckBox) findViewById(R.id.show_password);
		// Registered before the fields are looked up, which is fine because it fires only on a
		// later toggle.
		mShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mFirstPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mSecondPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mFirstPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mSecondPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		mFirstPassword = (EditText) findViewById(R.id.password_first);
		mSecondPassword = (EditText) findViewById(R.id.password_second);

		showWarningDialog();
	}

	private void checkPassword() {
		// The bounds are inclusive, so lengths 6 and 15 pass; a 16-character entry shows the
		// length toast and nothing is saved.
		if ((mFirstPassword.getText().length() < 6) || (mFirstPassword.getText().length() > 15)) {
			Toast.makeText(this, getString(R.string.password_not_match_length), Toast.LENGTH_SHORT).show();
		} else {
			// An exact, case-sensitive comparison; on a mismatch both fields keep their text for
			// correction.
			if (!mFirstPassword.getText().toString().equals(mSecondPassword.getText().toString())) {
				Toast.makeText(this, getString(R.string.password_not_match_each_other), Toast.LENGTH_SHORT).show();
			} else {
				IkarusPassword.savePassword(this, mFirstPassword.getText().toString());
				Toast.makeText(this, getString(R.string.password_created), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Informational only: the single button just dismisses it and leaves the form unchanged.
	 */
	private void showWarningDialog() {
		new AlertDialog.Builder(this).setTitle("Warning").setMessage("Please be sure that you can remember the password as password loss can lead to irreversible consequences.")
				.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create().show();

	}
}
