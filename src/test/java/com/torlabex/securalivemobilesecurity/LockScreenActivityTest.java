/*
 * Robolectric tests of the screen shown by a remote lock. A wrong password keeps the phone locked.
 * The right one unlocks: it clears the phone_locked preference, cancels the watcher alarm and
 * stops the alarm and detector services. Leaving while locked starts the screen again, and the
 * emergency button opens the dialer without the screen coming back. setUp saves the test password
 * and builds the screen, then calls clearEvents.
 */
package com.torlabex.securalivemobilesecurity;

import static com.torlabex.securalivemobilesecurity.TheftTestSupport.PASSWORD;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.widget.EditText;

import com.torlabex.securalivemobilesecurity.core.commands.AlarmService;
import com.torlabex.securalivemobilesecurity.services.DetectorService;
import com.torlabex.securalivemobilesecurity.services.LockScreenActivity;
import com.torlabex.securalivemobilesecurity.services.LockScreenWatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the screen that a remote lock shows. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

    private ActivityController<LockScreenActivity> controller;
    private LockScreenActivity screen;

    @Before
    public void setUp() {
        TheftTestSupport.createPassword();
        controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
        screen = controller.get();
        TheftTestSupport.clearEvents();
    }

    /**
     * Types the password and presses the enter button, as a user would.
     */
    private void enter(String password) {
        ((EditText) screen.findViewById(R.id.password_edit_text)).setText(password);
        screen.findViewById(R.id.enter_password).performClick();
    }

    @Test
    public void aWrongPasswordKeepsThePhoneLocked() {
        enter("wrong11");
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        // isLocked is static, so it reflects the lock state across all instances of the screen.
        assertTrue(LockScreenActivity.isLocked);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theRightPasswordUnlocksAndStopsServicesAndWatcher() {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Schedules the watcher alarm first, so the test can see unlocking cancel it.
        LockScreenWatcher.startYourself(app());
        enter(PASSWORD);
        assertFalse(LockScreenActivity.isLocked);
        // Reading with a default of true means a missing key also fails the check; the value must
        // have been written as false.
        assertFalse(app().getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE).getBoolean("phone_locked", true));
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        ShadowApplication shadowApp = shadowOf((Application) app());
        // The stops must come in this order: the alarm service first, then the detector.
        assertEquals(AlarmService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertEquals(DetectorService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void leavingWhileLockedBringsItBack() {
        // Pausing and stopping stands for the user leaving, and a locked screen must start itself
        // again.
        controller.pause().stop();
        assertEquals(LockScreenActivity.class.getName(),
                shadowOf((Application) app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEmergencyButtonOpensTheDialerAndStaysAway() {
        screen.findViewById(R.id.emergency_call).performClick();
        // The emergency button must target exactly this component, compared in its flattened short
        // form.
        assertEquals("com.android.phone/.EmergencyDialer",
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().flattenToShortString());
        // Cleared so that any activity start found below can only come from stopping the screen.
        TheftTestSupport.clearEvents();
        controller.pause().stop();
        // Null shows that the screen did not bring itself back over the emergency dialer.
        assertNull(shadowOf((Application) app()).getNextStartedActivity());
    }
}
