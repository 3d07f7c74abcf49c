/*
 * After the broadcast it always restores the persistent notification, and it restores the lock
 * only when the shared "phone_locked" flag is set.
 */
package com.torlabex.securalivemobilesecurity.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torlabex.securalivemobilesecurity.services.DetectorService;
import com.torlabex.securalivemobilesecurity.services.LockScreenActivity;

/**
 * Shows the persistent notification again and,
 * if the phone was locked, restarts the detector
 * service and the lock screen.
 *
 */
public class RebootReceiver extends BroadcastReceiver 
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		MSNotificationManager.showPersistentNotification(context);
		
		// check if the phone is currently locked
		SharedPreferences mPrefs = context.getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE);
		// Defaults to false, so a device that was never locked, or was unlocked by the SMS reset,
		// gets only the notification.
		boolean lock = mPrefs.getBoolean("phone_locked", false);
		
		// show the lock screen again
		if (lock) 
		{
			// Same order as the lock commands: detector service first, then the lock screen in a
			// new task, which a receiver needs because it has no activity.
			context.startService(new Intent(context, DetectorService.class));

			Intent i = new Intent(context, LockScreenActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);		
		}	
	}
	
}
