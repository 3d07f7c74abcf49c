/*
 * Robolectric tests of the SMS remote commands lock, alarm, locate and wipe, each sent as the
 * command word, a space and the app password. setUp saves a password and opens the theft
 * protection screen. Each test then switches on one command with toggle, grants device admin where
 * the command uses the policy manager, sends the command from STRANGER, and checks the effect and
 * the reply SMS. No trusted number is set, so the password alone authorises the command and the
 * reply goes back to whoever sent it.
 */
package com.torlabex.securalivemobilesecurity;

import static com.torlabex.securalivemobilesecurity.TheftTestSupport.PASSWORD;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.STRANGER;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.app;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.awaitSentSms;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.grantAdmin;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.receiveSms;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.toggle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.torlabex.securalivemobilesecurity.services.DetectorService;
import com.torlabex.securalivemobilesecurity.services.LockScreenActivity;
import com.torlabex.securalivemobilesecurity.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSmsManager;

/** Remote commands by SMS, switched on through the theft protection screen. */
@RunWith(RobolectricTestRunner.class)
public class RemoteCommandsTest {

    /**
     * Opened fresh before each test; the toggles below act on it.
     */
    private TheftProtection screen;

    @Before
    public void setUp() {
        TheftTestSupport.createPassword();
        screen = TheftTestSupport.openTheftProtection();
    }

    private static boolean phoneLocked() {
        return app().getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE).getBoolean("phone_locked", false);
    }

    /**
     * Shared check for the commands that lock: lock flag set, then the lock screen and
     * DetectorService as the next recorded activity and service, then a reply to STRANGER carrying
     * the given string resource. Each getNext call consumes its entry, so this runs once per
     * command.
     */
    private void assertLockedAndReplied(int reply) throws Exception {
        ShadowApplication shadowApp = shadowOf((Application) app());
        assertTrue(phoneLocked());
        assertEquals(LockScreenActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertEquals(DetectorService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        ShadowSmsManager.TextSmsParams sms = awaitSentSms();
        assertEquals(STRANGER, sms.getDestinationAddress());
        assertEquals(app().getString(reply), sms.getText());
    }

    @Test
    public void lockLocksThePhoneAndReplies() throws Exception {
        toggle(screen, R.id.locking_info, PASSWORD);
        grantAdmin(screen);
        receiveSms(STRANGER, "lock " + PASSWORD);
        assertLockedAndReplied(R.string.command_lock_ok);
        assertFalse(Prefs.startWithAlarm(app()));
    }

    @Test
    public void alarmLocksThePhoneWithTheAlarmAndReplies() throws Exception {
        // No admin grant here, unlike the lock test, yet the phone still ends up locked.
        toggle(screen, R.id.alarm_info, PASSWORD);
        receiveSms(STRANGER, "alarm " + PASSWORD);
        assertLockedAndReplied(R.string.command_alarm_ok);
        assertTrue(Prefs.startWithAlarm(app()));
    }

    @Test
    public void locateRepliesWithThePosition() throws Exception {
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A GPS fix at 48.2, 16.37 stamped with the current time becomes the last known location
        // the command reports.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.2);
        location.setLongitude(16.37);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        toggle(screen, R.id.remote_info, PASSWORD);
        receiveSms(STRANGER, "locate " + PASSWORD);
        ShadowSmsManager.TextSmsParams sms = awaitSentSms();
        assertEquals(STRANGER, sms.getDestinationAddress());
        // The reply is the success string, a space, then latitude and longitude joined by a comma,
        // exactly as the numbers were set above.
        assertEquals(app().getString(R.string.command_remote_ok) + " 48.2,16.37", sms.getText());
    }

    @Test
    public void wipeRepliesAndWipes() throws Exception {
        toggle(screen, R.id.reset_info, PASSWORD);
        grantAdmin(screen);
        receiveSms(STRANGER, "wipe " + PASSWORD);
        assertEquals(app().getString(R.string.command_reset_ok), awaitSentSms().getText());
        // The wipe goes through the device policy manager exactly once, after the reply was sent.
        assertEquals(1, shadowOf(TheftTestSupport.policyManager()).getWipeCalledTimes());
    }

    @Test
    public void aWrongPasswordRunsNothing() {
        toggle(screen, R.id.locking_info, PASSWORD);
        grantAdmin(screen);
        // "wrong11" is not the saved password: no lock, no activity and no reply SMS of any kind.
        receiveSms(STRANGER, "lock wrong11");
        assertFalse(phoneLocked());
        assertNull(shadowOf((Application) app()).getNextStartedActivity());
        assertNull(TheftTestSupport.shadowSms().getLastSentTextMessageParams());
    }
}
