/*
 * Supplies the custom layout and button handlers for the library's lock screen: a password field,
 * an unlock button and an emergency-call button.
 */
package com.torlabex.securalivemobilesecurity.core;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.ikarussecurity.android.theftprotection.IkarusLockScreen;
import com.ikarussecurity.android.theftprotection.IkarusPassword;
import com.torlabex.securalivemobilesecurity.R;

public class MSecureLockScreen extends IkarusLockScreen.Frontend {
	private EditText password;

	@Override
	protected int doGetLayoutId(Context context) {
		return R.layout.lock_screen;
	}

	@Override
	protected void doSetEventHandlers(final IkarusLockScreen lockScreen) {
		// The field is read when the button is clicked, so the check always sees the latest typed
		// text.
		password = (EditText) findViewInCustomLayout(lockScreen, R.id.password_edit_text);
		findViewInCustomLayout(lockScreen, R.id.enter_password)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The typed text is compared with the saved password. On a mismatch
						// nothing happens and the screen stays locked.
						if(IkarusPassword.equalsSavedPassword(lockScreen,
								password.getText().toString())) {
							endLockScreen(lockScreen);
						}
					}
				});

		findViewInCustomLayout(lockScreen, R.id.emergency_call)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startEmergencyCallActivity(lockScreen);
					}
				});
	}
}
