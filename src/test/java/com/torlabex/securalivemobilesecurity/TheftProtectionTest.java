/*
 * Drives the theft protection screen the way a user would, opened through the trial and the main
 * menu, and checks the row states, device admin requests, dialogs and SMS commands that follow.
 * Every row toggle goes through a password dialog, so most tests first save the password with
 * createPassword and then open the screen. Rows that need device admin stay unchecked until
 * grantAdmin answers the admin request that the toggle started, so toggle must come before
 * grantAdmin. SMS commands are delivered by receiveSms, and their effect is read back as the next
 * activity the application started.
 */
package com.torlabex.securalivemobilesecurity;

import static com.torlabex.securalivemobilesecurity.TheftTestSupport.PASSWORD;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.STRANGER;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.TRUSTED;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.app;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.createPassword;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.grantAdmin;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.openTheftProtection;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.receiveSms;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.toggle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.ViewGroup;

import com.ikarussecurity.android.theftprotection.IkarusDeviceAdminstratorControl;
import com.torlabex.securalivemobilesecurity.core.AdminReceiver;
import com.torlabex.securalivemobilesecurity.services.LockScreenActivity;
import com.torlabex.securalivemobilesecurity.utils.Prefs;
import com.torlabex.securalivemobilesecurity.view.TheftProtectionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs of the theft protection settings screen, reached through the trial from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class TheftProtectionTest {

    /**
     * The state is read from the row view itself, while toggle taps the row's first child.
     */
    private static boolean checked(TheftProtection screen, int row) {
        return ((TheftProtectionItem) screen.findViewById(row)).isChecked();
    }

    /**
     * Pops the oldest activity start still queued on the application and gives its class name, or
     * null when nothing was started; the entry is consumed, so two calls in a row see two
     * different starts.
     */
    private static String startedActivity() {
        android.content.Intent intent = shadowOf((Application) app()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void rowsNeedAPasswordAndTheRightOne() {
        TheftProtection screen = openTheftProtection();
        ((ViewGroup) screen.findViewById(R.id.alarm_info)).getChildAt(0).performClick();
        assertEquals(CreatePassword.class.getName(), startedActivity());

        // The same screen, opened before any password existed, must accept the password saved now.
        createPassword();
        toggle(screen, R.id.alarm_info, "wrong11");
        assertFalse(checked(screen, R.id.alarm_info));
        toggle(screen, R.id.alarm_info, PASSWORD);
        assertTrue(checked(screen, R.id.alarm_info));
    }

    @Test
    public void wipeAndLockRequestDeviceAdminAndASecondToggleRemovesThem() {
        createPassword();
        TheftProtection screen = openTheftProtection();
        // Wipe needs device admin: the right password alone leaves the row unchecked until
        // grantAdmin answers the request this toggle started.
        toggle(screen, R.id.reset_info, PASSWORD);
        assertFalse(checked(screen, R.id.reset_info));
        grantAdmin(screen);
        assertTrue(checked(screen, R.id.reset_info));
        // Turning wipe off with no other admin row on also gives up device admin.
        toggle(screen, R.id.reset_info, PASSWORD);
        assertFalse(checked(screen, R.id.reset_info));
        assertFalse(IkarusDeviceAdminstratorControl.isAppDeviceAdministrator(screen));

        // Admin was dropped above, so the locking row asks for it again.
        toggle(screen, R.id.locking_info, PASSWORD);
        grantAdmin(screen);
        assertTrue(checked(screen, R.id.locking_info));
        // The sender was never made the trusted number, yet the command still opens the lock
        // screen.
        receiveSms(STRANGER, "lock " + PASSWORD);
        assertEquals(LockScreenActivity.class.getName(), startedActivity());

        toggle(screen, R.id.locking_info, PASSWORD);
        assertFalse(checked(screen, R.id.locking_info));
        // receiveSms clears the queue first, so null means this SMS started nothing once locking
        // was off.
        receiveSms(STRANGER, "lock " + PASSWORD);
        assertNull(startedActivity());
    }

    @Test
    public void turningWipeOffKeepsDeviceAdminWhileLockIsOn() {
        createPassword();
        TheftProtection screen = openTheftProtection();
        toggle(screen, R.id.locking_info, PASSWORD);
        grantAdmin(screen);
        toggle(screen, R.id.reset_info, PASSWORD);
        // No second grantAdmin: admin is already active from the locking row, so wipe is checked
        // at once.
        assertTrue(checked(screen, R.id.reset_info));
        toggle(screen, R.id.reset_info, PASSWORD);
        assertFalse(checked(screen, R.id.reset_info));
        // Admin survives because the locking row is still on.
        assertTrue(IkarusDeviceAdminstratorControl.isAppDeviceAdministrator(screen));
    }

    @Test
    public void locateWithLocationOffOpensTheLocationSettings() {
        // Location is switched off before the screen opens, so the locate row meets the disabled
        // case.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        createPassword();
        TheftProtection screen = openTheftProtection();
        toggle(screen, R.id.remote_info, PASSWORD);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getText(R.string.enable_gps_dialog), shadowOf(dialog).getMessage());
        assertFalse(checked(screen, R.id.remote_info));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the work posted by the button click before the started activity is read.
        TheftTestSupport.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf((Application) app()).getNextStartedActivity().getAction());
    }

    @Test
    public void simAppLockAndUninstallRowsSwitchInfoTextsExplainAndTrustedNumberIsStored() {
        createPassword();
        TheftProtection screen = openTheftProtection();
        // Three rows are toggled before one grantAdmin, and the test expects all three checked
        // once that request is accepted.
        toggle(screen, R.id.sim_info, PASSWORD);
        toggle(screen, R.id.lock_app, PASSWORD);
        toggle(screen, R.id.uninstall_block, PASSWORD);
        grantAdmin(screen);
        assertTrue(checked(screen, R.id.sim_info));
        assertTrue(checked(screen, R.id.lock_app));
        assertTrue(checked(screen, R.id.uninstall_block));

        // The info text opens an explanation dialog instead of toggling the row.
        screen.findViewById(R.id.sim_info_tv).performClick();
        assertEquals(screen.getText(R.string.information_simprotection_body),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        TheftTestSupport.setTrustedNumber(screen, TRUSTED);
        assertEquals(TRUSTED, Prefs.getTrustedNumber(screen));
    }

    @Test
    public void uncheckingUninstallBlockGivesUpDeviceAdmin() {
        createPassword();
        TheftProtection screen = openTheftProtection();
        toggle(screen, R.id.uninstall_block, PASSWORD);
        grantAdmin(screen);
        assertTrue(AdminReceiver.isDeviceAdmin(screen));
        toggle(screen, R.id.uninstall_block, PASSWORD);
        assertFalse(checked(screen, R.id.uninstall_block));
        // Unchecking the only admin row gives up admin, seen here through AdminReceiver rather
        // than the library's check.
        assertFalse(AdminReceiver.isDeviceAdmin(screen));
    }

    @Test
    public void rowsComeBackAfterARestartAndTheApplicationReaddsTheirCommands() {
        createPassword();
        TheftProtection screen = openTheftProtection();
        toggle(screen, R.id.alarm_info, PASSWORD);

        ((Application) app()).onCreate();
        // Running the application's onCreate again stands for a restart, and the fresh screen must
        // rebuild its rows from storage: alarm, toggled above, is on and locking, never toggled,
        // is off.
        TheftProtection restarted = Robolectric.setupActivity(TheftProtection.class);
        assertTrue(checked(restarted, R.id.alarm_info));
        assertFalse(checked(restarted, R.id.locking_info));
        // The alarm command still works after the restart: it opens the lock screen and sets the
        // startWithAlarm flag.
        receiveSms(STRANGER, "alarm " + PASSWORD);
        assertEquals(LockScreenActivity.class.getName(), startedActivity());
        assertTrue(Prefs.startWithAlarm(app()));
    }
}
