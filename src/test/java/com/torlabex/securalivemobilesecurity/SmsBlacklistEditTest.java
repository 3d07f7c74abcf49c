/*
 * Robolectric test of the SMS blacklist editor and its effect on incoming messages. It ticks
 * rejection on the blacklist screen, adds and removes numbers in SMSBlacklistEdit, then registers
 * its own SMS_RECEIVED receiver. Only the number still on the list must be kept from reaching that
 * receiver.
 */
package com.torlabex.securalivemobilesecurity;

import static com.torlabex.securalivemobilesecurity.TheftTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsMessage;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Editing the SMS blacklist: the list shows the numbers, and they are the ones whose SMS is rejected. */
@RunWith(RobolectricTestRunner.class)
public class SmsBlacklistEditTest {

    /**
     * Types a number and presses add, as a user would.
     */
    private static void add(SMSBlacklistEdit edit, String number) {
        ((EditText) edit.findViewById(R.id.blacklist_number)).setText(number);
        edit.findViewById(R.id.add_number).performClick();
    }

    @Test
    public void listedNumbersAreRejected() {
        SMSBlacklist blacklist = openWithTrial(R.id.mainMenuSmsFilter, SMSBlacklist.class);
        blacklist.findViewById(R.id.reject_messages).performClick();
        blacklist.findViewById(R.id.edit_blacklist).performClick();
        SMSBlacklistEdit edit = next(blacklist, SMSBlacklistEdit.class);
        // A blank entry is refused with a toast, so whitespace alone counts as empty.
        add(edit, " ");
        assertEquals(edit.getString(R.string.blacklist_number_empty), ShadowToast.getTextOfLatestToast());
        add(edit, TRUSTED);
        add(edit, STRANGER);
        ListView list = edit.findViewById(R.id.blacklist_numbers);
        assertEquals(2, list.getAdapter().getCount());
        // Clicking the first row removes TRUSTED, the first added, leaving STRANGER alone in the
        // list.
        list.performItemClick(null, 0, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(STRANGER, list.getAdapter().getItem(0));

        List<String> delivered = new ArrayList<>();
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads only the first PDU's sender, which is enough for the single-part messages
                // sent here.
                Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
                delivered.add(SmsMessage.createFromPdu((byte[]) pdus[0]).getOriginatingAddress());
            }
        }, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        receiveSms(STRANGER, "hello");
        receiveSms(TRUSTED, "hello");
        // STRANGER, still blacklisted, never reaches this receiver; TRUSTED, removed from the
        // list, does.
        assertEquals(Arrays.asList(TRUSTED), delivered);
    }
}
