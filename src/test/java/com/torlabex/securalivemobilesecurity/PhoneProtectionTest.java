/*
 * Robolectric tests of the theft-protection reactions that need no command password: an SMS
 * "reset" from the trusted number, a SIM serial change, a device-admin disable request, and the
 * SMS blacklist winning over the trusted number. Each test builds its state through
 * TheftTestSupport (password, theft protection screen, toggles, admin grant, incoming SMS). It
 * then reads the outcome from three places: the saved IkarusPassword, the "phone_locked"
 * preference and the next activity Robolectric recorded as started. Order matters: the password is
 * created before the theft protection screen is opened, and features are switched on with PASSWORD
 * before the event under test is sent.
 */
package com.torlabex.securalivemobilesecurity;

import static com.torlabex.securalivemobilesecurity.TheftTestSupport.PASSWORD;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.STRANGER;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.TRUSTED;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.app;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.createPassword;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.openTheftProtection;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.receiveSms;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.setTrustedNumber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ikarussecurity.android.theftprotection.IkarusPassword;
import com.torlabex.securalivemobilesecurity.core.AdminReceiver;
import com.torlabex.securalivemobilesecurity.services.LockScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Reset by the trusted number, SIM change, uninstall protection and the SMS blacklist. */
@RunWith(RobolectricTestRunner.class)
public class PhoneProtectionTest {

    /**
     * Reads the lock flag from the app's private preferences; false when it has never been
     * written.
     */
    private static boolean phoneLocked() {
        return app().getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE).getBoolean("phone_locked", false);
    }

    /**
     * Pops the next recorded activity start, so each call consumes one entry; null means nothing
     * was started since the last call.
     */
    private static String startedActivity() {
        Intent intent = shadowOf((Application) app()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void resetFromTheTrustedNumberClearsThePasswordAndUnlocks() {
        createPassword();
        setTrustedNumber(openTheftProtection(), TRUSTED);
        Robolectric.setupActivity(LockScreenActivity.class);

        // A reset from a number that isn't trusted must change nothing: the password stays and no
        // activity is started.
        receiveSms(STRANGER, "reset");
        assertTrue(IkarusPassword.isPasswordSaved(app()));
        assertNull(startedActivity());

        // This sender is written independently of TRUSTED, yet the assertions below require it to
        // be accepted as the trusted number.
        receiveSms("5551234567", "reset");
        assertFalse(IkarusPassword.isPasswordSaved(app()));
        assertFalse(LockScreenActivity.isLocked);
        assertFalse(phoneLocked());
        // After the reset the user is sent on to create a new password.
        assertEquals(CreatePassword.class.getName(), startedActivity());
    }

    @Test
    public void anotherSimLocksThePhoneAndTellsTheTrustedNumber() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimSerialNumber("89430100001");
        createPassword();
        TheftProtection screen = openTheftProtection();
        setTrustedNumber(screen, TRUSTED);
        TheftTestSupport.toggle(screen, R.id.sim_info, PASSWORD);

        shadowOf(telephony).setSimSerialNumber("89430100002");
        TheftTestSupport.clearEvents();
        // The system broadcast for a SIM change; idle afterwards lets the receiver's work run
        // before the checks.
        app().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        TheftTestSupport.idle();
        assertTrue(phoneLocked());
        assertEquals(LockScreenActivity.class.getName(), startedActivity());
        assertEquals(TRUSTED, TheftTestSupport.awaitSentSms().getDestinationAddress());
        assertEquals("SIM card was changed on device.", TheftTestSupport.awaitSentSms().getText());
    }

    @Test
    public void disablingTheAdminLocksOnlyWithUninstallProtection() {
        // Without a password or uninstall protection, a disable request neither locks nor opens
        // the lock screen.
        new AdminReceiver().onDisableRequested(app(), new Intent());
        assertFalse(phoneLocked());
        assertNull(startedActivity());

        createPassword();
        TheftProtection screen = openTheftProtection();
        TheftTestSupport.toggle(screen, R.id.uninstall_block, PASSWORD);
        // With uninstall protection on and admin granted, the same request now locks the phone and
        // shows the lock screen.
        TheftTestSupport.grantAdmin(screen);
        new AdminReceiver().onDisableRequested(app(), new Intent());
        assertTrue(phoneLocked());
        assertEquals(LockScreenActivity.class.getName(), startedActivity());
    }

    @Test
    public void theBlacklistRejectsListedNumbersOnly() {
        createPassword();
        setTrustedNumber(openTheftProtection(), TRUSTED);
        SMSBlacklist screen = TheftTestSupport.openWithTrial(R.id.mainMenuSmsFilter, SMSBlacklist.class);
        ((CheckBox) screen.findViewById(R.id.reject_messages)).setChecked(true);
        // A fresh SMSBlacklist instance must show the box ticked, so the choice is stored and not
        // only held by the first view.
        assertTrue(((CheckBox) Robolectric.setupActivity(SMSBlacklist.class).findViewById(R.id.reject_messages)).isChecked());
        screen.findViewById(R.id.edit_blacklist).performClick();
        SMSBlacklistEdit edit = TheftTestSupport.next(screen, SMSBlacklistEdit.class);
        ((EditText) edit.findViewById(R.id.blacklist_number)).setText(TRUSTED);
        edit.findViewById(R.id.add_number).performClick();

        // TRUSTED is now both the trusted number and blacklisted; its reset is ignored, so the
        // blacklist takes precedence.
        receiveSms(TRUSTED, "reset");
        assertTrue(IkarusPassword.isPasswordSaved(app()));

        // Moving the trusted role to an unlisted number shows the reset still works for a trusted
        // sender that isn't blacklisted.
        setTrustedNumber(openTheftProtection(), "+15550001111");
        receiveSms("+15550001111", "reset");
        assertFalse(IkarusPassword.isPasswordSaved(app()));
    }
}
