/*
 * Holds the user's and the phone network's steps shared by the theft protection tests: opening
 * screens through the trial, saving and entering the password, accepting device admin, setting the
 * trusted number and delivering SMS. Started activities are followed through Robolectric's queues,
 * so each helper pops the start it expects and asserts its type. Work that the app posts to the
 * main looper only runs when idle is called, which is why every dialog answer and SMS delivery
 * ends with it.
 */
package com.torlabex.securalivemobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torlabex.securalivemobilesecurity.setup.SetupCompleted;
import com.torlabex.securalivemobilesecurity.setup.UpgradeTrial;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;

/** The user's and the phone network's steps that the theft protection tests share. */
final class TheftTestSupport {
    static final String PASSWORD = "secret1";
    /**
     * Both numbers have eleven digits, an odd count, so their PDU addresses end on the 0xF filler
     * nibble.
     */
    static final String TRUSTED = "+15551234567";
    static final String STRANGER = "+15557654321";

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs everything queued on the main looper, such as dialog callbacks and broadcast
     * deliveries.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves PASSWORD on the CreatePassword screen. */
    static void createPassword() {
        // Filled in and submitted as a user would; tests that use toggle must call this first,
        // since toggle expects a password dialog.
        CreatePassword screen = Robolectric.setupActivity(CreatePassword.class);
        ((EditText) screen.findViewById(R.id.password_first)).setText(PASSWORD);
        ((EditText) screen.findViewById(R.id.password_second)).setText(PASSWORD);
        screen.findViewById(R.id.btn_continue).performClick();
    }

    /**
     * Pops the next activity that from started, fails unless it has the expected class, and builds
     * that class from the same intent so its extras reach onCreate; setup takes it to resumed.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the trial, continues to the main menu and opens one of its items. */
    static <T extends Activity> T openWithTrial(int menuItem, Class<T> type) {
        // Accepting the trial leads to SetupCompleted and its continue button to the main menu;
        // next checks every hop, so a change in this order fails here first.
        UpgradeTrial trial = Robolectric.setupActivity(UpgradeTrial.class);
        trial.findViewById(R.id.btn_accept).performClick();
        SetupCompleted completed = next(trial, SetupCompleted.class);
        completed.findViewById(R.id.btn_continue).performClick();
        MSecureActivity menu = next(completed, MSecureActivity.class);
        ((ViewGroup) menu.findViewById(menuItem)).getChildAt(0).performClick();
        return next(menu, type);
    }

    static TheftProtection openTheftProtection() {
        return openWithTrial(R.id.mainMenuTheftProtection, TheftProtection.class);
    }

    /** Taps a row of the theft protection screen and answers its password dialog. */
    static void toggle(TheftProtection screen, int row, String password) {
        ((ViewGroup) screen.findViewById(row)).getChildAt(0).performClick();
        // Takes the newest dialog, so the tap must have opened the password dialog; without a
        // saved password none opens, and this finds an older dialog or none.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets posted work from the answer run before the caller asserts.
        idle();
    }

    /** The user accepts the device admin request that the screen started. */
    static Intent grantAdmin(Activity screen) {
        // Pops the next startActivityForResult, so this must follow the toggle that asked for
        // admin, and each request is answered once.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        ComponentName admin = request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        // The admin is made active in the shadow policy manager before the result arrives, so code
        // handling RESULT_OK already sees it active.
        shadowOf(policyManager()).setActiveAdmin(admin);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        return request.intent;
    }

    static DevicePolicyManager policyManager() {
        return (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /** Stores the trusted number through the screen's dialog. */
    static void setTrustedNumber(TheftProtection screen, String number) {
        screen.findViewById(R.id.edit_trusted_number).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Forgets the activities, services and SMS started so far. */
    static void clearEvents() {
        // Clears the application-wide queues that startedActivity in the tests reads, so later
        // checks see only new events.
        shadowOf((Application) app()).clearNextStartedActivities();
        shadowOf((Application) app()).clearStartedServices();
        shadowSms().clearLastSentTextMessageParams();
    }

    /** Delivers an SMS as the telephony stack does: an ordered SMS_RECEIVED broadcast with its PDU. */
    static void receiveSms(String from, String text) {
        // Clearing first makes any activity seen afterwards the result of this message alone.
        clearEvents();
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // pdus holds one PDU per message part; here one part carries the whole text.
        intent.putExtra("pdus", new Object[] {pdu(from, text)});
        app().sendOrderedBroadcast(intent, null);
        idle();
    }

    /** GSM SMS-DELIVER: no SMSC, sender, PID, 7-bit DCS, time stamp, packed text (ASCII letters and digits). */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The plus sign is dropped from the digits but still chooses the address type byte below.
        String digits = from.replace("+", "");
        out.write(0x00);
        out.write(0x04);
        // The address length counts digits, not bytes: TRUSTED gives 11, followed by six address
        // bytes.
        out.write(digits.length());
        out.write(from.startsWith("+") ? 0x91 : 0x81);
        // Digits go in pairs, the first in the low nibble; an odd count ends with 0xF as the high
        // nibble. For 15551234567 this writes 0x51, 0x55, 0x21, 0x43, 0x65 and 0xF7.
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | (digits.charAt(i) - '0'));
        }
        out.write(0x00);
        out.write(0x00);
        out.write(new byte[] {0x52, 0x21, 0x51, 0x21, 0x43, 0x00, 0x00}, 0, 7);
        // The user data length counts characters, not bytes: "lock secret1" gives 12 and packs
        // into 11 bytes.
        out.write(text.length());
        int bits = 0;
        int buffer = 0;
        // Each char's own code is used as its 7-bit value, which matches the GSM default alphabet
        // for letters, digits and space.
        for (char c : text.toCharArray()) {
            // Each char adds 7 bits above those still pending, and every full byte is written low
            // end first and shifted out, so the buffer never holds more than 14 bits.
            buffer |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8, buffer >>>= 8) {
                out.write(buffer & 0xFF);
            }
        }
        // Flushes the last partial byte: 12 chars make 84 bits, the loop writes ten bytes and 4
        // bits remain.
        if (bits > 0) {
            out.write(buffer);
        }
        return out.toByteArray();
    }

    static ShadowSmsManager shadowSms() {
        return shadowOf(SmsManager.getDefault());
    }

    /** The last SMS sent, waiting for the app's sender thread. */
    static ShadowSmsManager.TextSmsParams awaitSentSms() throws InterruptedException {
        // The SMS is sent from another thread, so this polls up to 100 times, 20 ms apart (about
        // two seconds); null means none arrived in that time.
        for (int i = 0; i < 100 && shadowSms().getLastSentTextMessageParams() == null; i++) {
            Thread.sleep(20);
        }
        return shadowSms().getLastSentTextMessageParams();
    }
}
