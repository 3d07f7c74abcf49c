/*
 * Reacts to a SIM swap by marking the phone locked in the shared "msecure_preferences" file,
 * starting DetectorService, bringing up LockScreenActivity and, when a trusted number is stored,
 * texting that number a warning. The same "phone_locked" flag is read back by RebootReceiver and
 * cleared by the SMS reset.
 */
package com.torlabex.securalivemobilesecurity.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ikarussecurity.android.theftprotection.IkarusSimChangeDetector;
import com.torlabex.securalivemobilesecurity.services.DetectorService;
import com.torlabex.securalivemobilesecurity.services.LockScreenActivity;
import com.torlabex.securalivemobilesecurity.utils.Prefs;
import com.torlabex.securalivemobilesecurity.utils.SmsSender;

public class MSecureSimChangeListener implements IkarusSimChangeDetector.Listener
{

	private Context context;
	
	public MSecureSimChangeListener(Context context){
		this.context = context;
	}
	
	@Override
	public void onSimChanged(String oldSim, String currentSim) {
		
		// The flag is saved before anything starts so that a reboot during the lock still brings
		// the lock screen back.
		SharedPreferences mPrefs= context.getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor= mPrefs.edit();
		editor.putBoolean("phone_locked", true);
		editor.apply();
		
		context.startService(new Intent(context, DetectorService.class));
		
		Intent i = new Intent(context, LockScreenActivity.class);
   		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   		context.startActivity(i);
   		
   		if (!TextUtils.isEmpty(Prefs.getTrustedNumber(context))){
   			SmsSender.sendSms(Prefs.getTrustedNumber(context), "SIM card was changed on device.", true);
   		}
	}

}
