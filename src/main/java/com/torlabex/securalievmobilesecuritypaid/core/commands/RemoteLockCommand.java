/*
 * Remote command that locks the device and confirms by SMS. It sets phone_locked to true in
 * "msecure_preferences", starts DetectorService, opens LockScreenActivity in a new task, and sends
 * messageOk to the sender returned by getSender. Unlike the lock-alarm command, it does not set
 * the ALARM key.
 */
package com.torlabex.securalievmobilesecuritypaid.core.commands;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ikarussecurity.android.theftprotection.remotecontrol.IkarusRemoteCommand;
import com.torlabex.securalivemobilesecurity.services.DetectorService;
import com.torlabex.securalivemobilesecurity.services.LockScreenActivity;
import com.torlabex.securalievmobilesecuritypaid.utils.SmsSender;

public class RemoteLockCommand extends IkarusRemoteCommand {

	private final String messageOk;
	private final String messageFail;

	
	public RemoteLockCommand(String messageOk, String messageFail) {
		this.messageOk = messageOk;
		this.messageFail = messageFail;
	}


	protected void doExecute(Context context) {

		Log.d("REMOTE","Lock executed");

		SharedPreferences settings = context.getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("phone_locked", true);
		// apply makes the new value visible in memory at once, before the service below starts.
		editor.apply();
		Intent intentDetectorService = new Intent(context, DetectorService.class);
		context.startService(intentDetectorService);
		Intent intentLock = new Intent(context, LockScreenActivity.class);
		// Needed because the context may not be an activity.
		intentLock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intentLock);

		SmsSender.sendSms(getSender(context), messageOk, true);
	}

}
