/*
 * Handles incoming SMS broadcasts as a remote reset. When a message body is exactly "reset" and
 * its sender matches the stored trusted number, it clears the stored password, clears every lock
 * and alarm flag, cancels the LockScreenWatcher alarm, stops AlarmService and DetectorService, and
 * opens CreatePassword in a fresh task. Nothing happens while no trusted number is stored, and
 * each PDU in the broadcast is handled on its own.
 */
package com.torlabex.securalivemobilesecurity.core.commands;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import com.ikarussecurity.android.internal.utils.Log;
import com.ikarussecurity.android.theftprotection.IkarusPassword;
import com.torlabex.securalivemobilesecurity.CreatePassword;
import com.torlabex.securalivemobilesecurity.services.DetectorService;
import com.torlabex.securalivemobilesecurity.services.LockScreenActivity;
import com.torlabex.securalivemobilesecurity.services.LockScreenWatcher;
import com.torlabex.securalivemobilesecurity.utils.Prefs;

public class MSecureSMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if(Prefs.getTrustedNumber(context) == null) 
			return;

		final Bundle bundle = intent.getExtras();
		if (null != bundle)
		{
			final Object[] pdus = (Object[]) bundle.get("pdus");

			for (Object pdu_object : pdus)
			{
				SmsMessage sms_message = null;
				try
				{
					// A PDU that fails to parse is logged and skipped, leaving sms_message null.
					sms_message = SmsMessage.createFromPdu((byte[]) pdu_object);
				}
				catch (Exception e)
				{
					Log.e("Creating or processing SMS", e);
				}

				if (null != sms_message)
				{
					String message = sms_message.getDisplayMessageBody();

					// The match is exact and case-sensitive, so "Reset" or "reset " does nothing.
					if(message.equals("reset")){
						android.util.Log.d("REMOTE", "Reset executed");

						final String sender = sms_message.getOriginatingAddress(); 
						final String trustedNumber = Prefs.getTrustedNumber(context);

						// only the trusted number may reset the password
						if(PhoneNumberUtils.compare(context, sender, trustedNumber))
						{
							IkarusPassword.clearPassword(context);

							// update state of preferences to unlocked
							SharedPreferences  mPrefs = context.getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE);
				    		SharedPreferences.Editor editor = mPrefs.edit();
				    		editor.putBoolean("phone_locked", false);
				    		editor.apply();

				       		// cancel the lock screen watcher alarm
			    			AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			    			Intent i = new Intent(context, LockScreenWatcher.class);
			    			// With request code 0 and flags 0, cancel matches only an alarm
			    			// registered with an equal LockScreenWatcher intent and the same
			    			// request code.
			    			PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, i, 0);
			    			manager.cancel(pIntent);  
			    			
			    			// stop services
			   		    	context.stopService(new Intent(context, AlarmService.class));
			   		    	context.stopService(new Intent(context, DetectorService.class));
			   		    		
			   		    	// reset alarm and lock state
			    			Prefs.setAlarmState(context, false);
			    	       	// The lock is held in three places, the "phone_locked" preference,
			    	       	// Prefs and the static LockScreenActivity.isLocked, and all three are
			    	       	// cleared.
			    	       	Prefs.setLocked(context, false);
			    	       	LockScreenActivity.isLocked = false;

		               		Intent activityIntent = new Intent(context, CreatePassword.class);
		               		// CLEAR_TASK takes effect only together with NEW_TASK, which a
		               		// receiver also needs to start an activity.
		               		activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);	     
			 				activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 				context.startActivity(activityIntent);
						}
					}
				}
			}
		}
		
	}

}
