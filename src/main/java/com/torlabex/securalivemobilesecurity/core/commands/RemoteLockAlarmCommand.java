/*
 * Runs the lock-with-alarm remote command: it sets "phone_locked" and "ALARM" in the shared
 * preferences, starts DetectorService, brings up LockScreenActivity and texts messageOk back to
 * the sender given by getSender. The flags are written first so that RebootReceiver restores the
 * lock after a restart.
 */
package com.torlabex.securalivemobilesecurity.core.commands;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ikarussecurity.android.theftprotection.remotecontrol.IkarusRemoteCommand;
import com.torlabex.securalivemobilesecurity.services.DetectorService;
import com.torlabex.securalivemobilesecurity.services.LockScreenActivity;
import com.torlabex.securalivemobilesecurity.utils.SmsSender;

/**
 * Implements the lock and alarm remote command.
 * 
 * Marks the phone as locked with the alarm on, shows the lock screen and confirms to the sender by SMS.
 */
public class RemoteLockAlarmCommand extends IkarusRemoteCommand
{
	private final String messageOk;
	
	@SuppressWarnings("unused")
	private final String messageFail;
	
	public RemoteLockAlarmCommand(String messageOk, String messageFail)
	{
		this.messageOk = messageOk;
		this.messageFail = messageFail;
		
	}

	@Override
	protected void doExecute(Context context)
	{
		Log.d("REMOTE", "Lock Alarm executed");

		// update state of preferences to locked with alarm
		SharedPreferences  mPrefs = context.getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("phone_locked", true);
		editor.putBoolean("ALARM", true);
		// apply updates the in-memory preferences at once, so the service and activity started
		// next already see both flags within this process.
		editor.apply();
		
		context.startService(new Intent(context, DetectorService.class));
		
		Intent i = new Intent(context, LockScreenActivity.class);
   		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   		context.startActivity(i);
   		
   		SmsSender.sendSms(getSender(context), messageOk, true);
	}

}
