/*
 * startYourself schedules a wake-up broadcast to this receiver every 1000 ms, starting now.
 * onReceive launches LockScreenActivity while the screen is locked and no instance is showing.
 */
package com.torlabex.securalivemobilesecurity.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LockScreenWatcher extends BroadcastReceiver {

    public static void startYourself(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, LockScreenWatcher.class), 0);
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000, pi);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!LockScreenActivity.isOn && LockScreenActivity.isLocked) {
            Intent i = new Intent(context, LockScreenActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            // Scheduling again with a matching PendingIntent replaces the existing alarm and
            // restarts its timing from now.
            startYourself(context);
        }
    }
}
