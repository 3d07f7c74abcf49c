/*
 * Sets the first password: both entries must be 6 to 15 characters and identical before
 * IkarusPassword saves the password, a toast confirms and the screen closes. A warning about
 * forgetting the password is shown when the screen is created, and a checkbox switches both fields
 * between masked and visible input.
 */
package com.torlabex.securalievmobilesecuritypaid;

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

	private Button mContinueButton;
	private CheckBox mShowPassword;
	private EditText mFirstPassword, mSecondPassword;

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
		// Runs only on user taps, by which time the fields below are assigned. Unchecking restores
		// the masked password variation.
		mShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mFirstPassword
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mSecondPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mFirstPassword
							.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
									| InputType.TYPE_CLASS_TEXT);
					mSecondPassword
							.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
									| InputType.TYPE_CLASS_TEXT);
				}
			}
		});


		mFirstPassword = (EditText) findViewById(R.id.password_first);
		mSecondPassword = (EditText) findViewById(R.id.password_second);

		showWarningDialog();
	}
	/**
	 * The first failing rule shows its toast and nothing is saved; for example, a five-character
	 * entry is rejected on length before the match check. Length is checked on the first field
	 * alone, since the second must equal it.
	 */
	private void checkPassword() {
		if (mFirstPassword.getText().length() < 6
				|| mFirstPassword.getText().length() > 15) {
			Toast.makeText(this, getString(R.string.password_not_match_length),
					Toast.LENGTH_SHORT).show();
		} else if (!mFirstPassword
				.getText()
				.toString()
				.equals(mSecondPassword.getText().toString())) {
			Toast.makeText(this,
					getString(R.string.password_not_match_each_other),
					Toast.LENGTH_SHORT).show();

		} else {
			IkarusPassword.savePassword(CreatePassword.this, mFirstPassword
					.getText().toString());
			Toast.makeText(this,
					getString(R.string.password_created),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	/**
	 * Shown from onCreate, so it appears again whenever the activity is recreated, for example
	 * after a rotation; OK only dismisses it.
	 */
	private void showWarningDialog(){
		new AlertDialog.Builder(this)
				.setTitle("Warning")
				.setMessage("Please be sure that you can remember the password as password loss can lead to irreversible consequences.")
				.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}
	
}
