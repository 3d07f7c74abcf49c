/*
 * Customizes the library's lock-screen enabler by filling in the title and message of its
 * information and retry dialogs from string resources. The flow itself comes from the base class.
 */
package com.torlabex.securalivemobilesecurity.core;

import android.app.Activity;
import android.app.AlertDialog;

import com.ikarussecurity.android.theftprotection.convenience.IkarusLockScreenEnabler;
import com.torlabex.securalivemobilesecurity.R;

public class MSecureLockScreenEnabler extends IkarusLockScreenEnabler {
	private Activity activity;

	public MSecureLockScreenEnabler(Activity activity,
																	ResultHandler resultHandler) {
		super(activity, resultHandler);
		this.activity = activity;
	}

	@Override
	protected void buildInformationDialog(AlertDialog.Builder builder) {
		builder.setTitle(R.string.enabler_title).setMessage(
				R.string.enabler_message);
	}

	@Override
	protected void buildRetryDialog(AlertDialog.Builder builder) {
		// Uses the same title as the information dialog, paired with a yes/no preference-change
		// message.
		builder.setTitle(R.string.enabler_title).setMessage(
				R.string.home_screen_dependent_preference_change_yes_no);
	}
}
