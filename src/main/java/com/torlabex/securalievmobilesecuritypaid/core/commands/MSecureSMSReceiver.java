/*
 * Handles incoming SMS broadcasts and undoes the phone lock when a message body is exactly "reset"
 * and its sender matches the saved trusted number. Nothing happens unless a trusted number is
 * stored and the intent carries extras. Unlocking clears the stored password, resets the lock
 * flags in both the "msecure_preferences" file and Prefs, and cancels the LockScreenWatcher
 * broadcast alarm. It also stops the alarm and detector services and opens CreatePassword in a
 * fresh task so a new password can be set.
 */
package com.torlabex.securalievmobilesecuritypaid.core.commands;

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
import com.torlabex.securalievmobilesecuritypaid.CreatePassword;
import com.torlabex.securalivemobilesecurity.services.DetectorService;
import com.torlabex.securalivemobilesecurity.services.LockScreenActivity;
import com.torlabex.securalivemobilesecurity.services.LockScreenWatcher;
import com.torlabex.securalievmobilesecuritypaid.utils.Prefs;
import com.torlabex.securalivemobilesecurity.core.commands.AlarmService;

public class MSecureSMSReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {

        // With no trusted number stored, remote reset is off and every SMS is ignored.
        String trustedNumber = Prefs.getTrustedNumber(context);

        if (trustedNumber != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                // "pdus" is the standard extra in which the SMS broadcast carries raw PDUs, one
                // byte array per message part, and each part is checked on its own.
                Object[] pdus = (Object[]) bundle.get("pdus");

                for (Object pdu : pdus) {

                    // A part that fails to parse is logged and left null, so the loop skips it and
                    // moves on.
                    SmsMessage message = null;
                    try {
                        message = SmsMessage.createFromPdu((byte[]) pdu);
                    } catch (Exception e) {
                        Log.e("Creating or processing SMS", e);
                    }

                    // Process the SMS message
                    if (message != null && message.getDisplayMessageBody().equals("reset")) {

                        android.util.Log.d("REMOTE","Reset executed");

                        // The body test is exact and case-sensitive, so "Reset" or "reset " does
                        // not trigger this.
                        String originator = message.getOriginatingAddress();

                        // PhoneNumberUtils.compare matches numbers loosely rather than as exact
                        // strings, so formatting differences between the stored and the sending
                        // number can still match.
                        if (PhoneNumberUtils
                                .compare(context, originator, trustedNumber)) {
                            // The SMS has been sent by the registered trusted
                            // number, so we're going to remove the locks from
                            // the phone
                            IkarusPassword.clearPassword(context);
                            SharedPreferences settings = context
                                    .getSharedPreferences("msecure_preferences",
                                            Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // Writes false to the same key that the lock commands set to true.
                            editor.putBoolean("phone_locked", false);
                            editor.apply();
                            Intent alarmIntent = new Intent(context, LockScreenWatcher.class);
                            AlarmManager alarmManager = (AlarmManager) context
                                    .getSystemService(Context.ALARM_SERVICE);
                            // cancel only removes a pending alarm whose intent matches this one,
                            // meaning the same LockScreenWatcher target and request code 0.
                            alarmManager.cancel(PendingIntent.getBroadcast(context, 0,
                                    alarmIntent, 0));
                            // Stop any ongoing service
                            Intent intentAlarmService = new Intent(context, AlarmService.class);
                            Intent intentDetectorService = new Intent(context, DetectorService.class);
                            context.stopService(intentAlarmService);
                            context.stopService(intentDetectorService);

                            Prefs.setAlarmState(context, false);
                            Prefs.setLocked(context, false);

                            // Static flag cleared in addition to the stored preferences.
                            LockScreenActivity.isLocked = false;

                            Intent intentCreatePassword = new Intent(context, CreatePassword.class);
                            // CLEAR_TASK together with NEW_TASK, needed when starting from a
                            // receiver, makes CreatePassword the only activity in its task.
                            intentCreatePassword.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intentCreatePassword.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            context.startActivity(intentCreatePassword);
                        }
                    }

                }
            }
        }

    }
}
