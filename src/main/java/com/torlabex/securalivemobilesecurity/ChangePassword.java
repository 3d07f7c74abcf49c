/*
 * Replaces the stored app password. On Continue the old password must match the one saved through
 * IkarusPassword, and the new one must be 6 to 15 characters and typed the same twice before it is
 * saved and the screen closes. Each failed check shows a short toast and leaves the entered text
 * in place. A checkbox toggles all three fields between masked and plain text.
 */
package com.torlabex.securalivemobilesecurity;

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

	private EditText mOldPassword, mFirstPassword, mSecondPassword;
	private Button mContinueButton;
	private CheckBox mShowPassword;
	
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
		// Registered before the fields below are looked up; it only fires on a toggle after
		// onCreate, when they are set.
		mShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// Each field keeps the text class and only swaps the variation between visible
					// and masked password.
					mFirstPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mSecondPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					mOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mFirstPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mSecondPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				
			}
		});
		
		mOldPassword = (EditText) findViewById(R.id.old_password);
		mFirstPassword = (EditText) findViewById(R.id.password_first);
		mSecondPassword = (EditText) findViewById(R.id.password_second);
		
	}
	
	private void checkPassword() {
		// The old password is checked first, so a wrong one is reported even when the new entries
		// are also invalid.
		if(!IkarusPassword.equalsSavedPassword(this, mOldPassword.getText().toString())){
			Toast.makeText(this, getString(R.string.wrong_old_password), Toast.LENGTH_SHORT).show();
		}else if((mFirstPassword.getText().length() >= 6) && (mFirstPassword.getText().length() <= 15)){
			if(!mFirstPassword.getText().toString().equals(mSecondPassword.getText().toString())){
				Toast.makeText(this, getString(R.string.password_not_match_each_other), Toast.LENGTH_SHORT).show();
			} else {
				IkarusPassword.savePassword(this, mFirstPassword.getText().toString());
				finish();
			}
		} else {
			Toast.makeText(this, getString(R.string.password_not_match_length), Toast.LENGTH_SHORT).show();
		}
	}

}
