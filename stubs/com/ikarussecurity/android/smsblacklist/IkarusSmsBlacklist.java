// Stand-in for the outside SDK's IkarusSmsBlacklist, written from the app's calls: keeps the blocked
// numbers and, while enabled, aborts the ordered SMS broadcast for a message from one of them.
package com.ikarussecurity.android.smsblacklist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class IkarusSmsBlacklist {
    private static final String ENABLED = "enabled";
    private static final String NUMBERS = "numbers";
    private static SharedPreferences prefs;

    /** Highest priority, so it runs before remote control and the app's own SMS receiver. */
    public static void initialize(Context context) {
        prefs = context.getSharedPreferences("sdk_sms_blacklist", Context.MODE_PRIVATE);
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
                if (prefs.getBoolean(ENABLED, false) && pdus != null && pdus.length > 0 && isOrderedBroadcast()
                        && isBlocked(SmsMessage.createFromPdu((byte[]) pdus[0]).getOriginatingAddress())) {
                    abortBroadcast();
                }
            }
        }, filter);
    }

    public static void enable(boolean enabled) {
        prefs.edit().putBoolean(ENABLED, enabled).apply();
    }

    public static List<String> getBlockedNumbers() {
        String numbers = prefs.getString(NUMBERS, "");
        return numbers.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(numbers.split("\n")));
    }

    public static void addBlockedNumber(String number) {
        if (!isBlocked(number)) {
            List<String> numbers = getBlockedNumbers();
            numbers.add(number);
            save(numbers);
        }
    }

    public static void removeBlockedNumber(String number) {
        List<String> numbers = getBlockedNumbers();
        for (Iterator<String> it = numbers.iterator(); it.hasNext(); ) {
            if (PhoneNumberUtils.compare(it.next(), number)) {
                it.remove();
            }
        }
        save(numbers);
    }

    private static boolean isBlocked(String number) {
        for (String blocked : getBlockedNumbers()) {
            if (PhoneNumberUtils.compare(blocked, number)) {
                return true;
            }
        }
        return false;
    }

    private static void save(List<String> numbers) {
        prefs.edit().putString(NUMBERS, TextUtils.join("\n", numbers)).apply();
    }
}
