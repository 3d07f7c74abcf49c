/*
 * Robolectric tests of the alarm. The first drives the whole remote lock with alarm, from the SMS
 * command to unlocking. The second checks that starting an alarm that is already sounding replaces
 * its player, for both the main package's Alarm and the second package's. The MediaPlayer shadow
 * gets fixed media info so any source can be prepared, and a create listener captures each
 * player's shadow so its state can be checked. The music volume is set to 3 first, so the tests
 * can see it raised to maximum while the alarm sounds and put back to 3 afterwards.
 */
package com.torlabex.securalivemobilesecurity;

import static com.torlabex.securalivemobilesecurity.TheftTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.EditText;

import com.torlabex.securalivemobilesecurity.core.commands.Alarm;
import com.torlabex.securalivemobilesecurity.core.commands.AlarmService;
import com.torlabex.securalivemobilesecurity.services.DetectorService;
import com.torlabex.securalivemobilesecurity.services.LockScreenActivity;
import com.torlabex.securalivemobilesecurity.services.LockScreenWatcher;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

/** The remote lock with alarm: the alarm sound at full volume until the phone is unlocked. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Test
    public void lockWithAlarmPlaysLoudUntilUnlocked() {
        createPassword();
        // Switches on the alarm option on the theft protection screen, entering PASSWORD.
        toggle(openTheftProtection(), R.id.alarm_info, PASSWORD);
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // Every source reports a 500 ms duration and no preparation delay, so the shadow player
        // can prepare and start any resource at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // A one-element array lets the lambda below store the shadow of the player the alarm
        // creates.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);

        // The message is the localized alarm command followed by the password, sent from STRANGER.
        receiveSms(STRANGER, app().getString(R.string.command_alarm) + " " + PASSWORD);
        // The lock screen must be the next activity started, followed by the detector service and
        // then the alarm service, in that order.
        Intent lock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        assertEquals(DetectorService.class.getName(), nextService().getComponent().getClassName());
        assertEquals(AlarmService.class.getName(), nextService().getComponent().getClassName());

        // The detector arms the watcher that brings the lock screen back.
        Robolectric.buildService(DetectorService.class).create().startCommand(0, 1).destroy();
        // The watcher's pending intent is read back from the shadow alarm manager to confirm which
        // component the scheduled alarm targets.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        assertEquals(LockScreenWatcher.class.getName(),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        // Robolectric only records startService calls without running them, so the alarm service
        // is created here by hand. idle() then lets its posted work run before the checks.
        ServiceController<AlarmService> alarm = Robolectric.buildService(AlarmService.class).create();
        idle();
        assertEquals(R.raw.alarm, player[0].getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // While the alarm sounds, the music stream sits at its maximum and a wake lock is held.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        ((EditText) screen.findViewById(R.id.password_edit_text)).setText(PASSWORD);
        screen.findViewById(R.id.enter_password).performClick();
        // Unlocking cancels the watcher alarm and asks for AlarmService to stop. The loop drains
        // every recorded stop, so the check does not depend on their order.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        List<String> stopped = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            stopped.add(i.getComponent().getClassName());
        }
        assertTrue(stopped.contains(AlarmService.class.getName()));
        // Destroying the service by hand plays the part of the system acting on the stop request.
        // Only after that must the player be ended, the volume back at 3 and the wake lock
        // released.
        alarm.destroy();
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(wakeLock.isHeld());
    }

    /**
     * Runs the same sequence for both Alarm classes: init, start, start again, then stop.
     */
    @Test
    public void aSecondStartReplacesTheSoundingAlarm() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        // The main package's alarm, then the second package's.
        Runnable[][] alarms = {
            {() -> Alarm.init(app()), () -> Alarm.start(R.raw.alarm), Alarm::stop},
            {() -> com.torlabex.securalievmobilesecuritypaid.core.commands.Alarm.init(app()),
                () -> com.torlabex.securalievmobilesecuritypaid.core.commands.Alarm.start(R.raw.alarm),
                com.torlabex.securalievmobilesecuritypaid.core.commands.Alarm::stop}};
        for (Runnable[] alarm : alarms) {
            // Cleared each round, so indexes 0 and 1 are this round's first and second players.
            players.clear();
            alarm[0].run();
            alarm[1].run();
            idle();
            // A second start while the alarm sounds must end the first player and leave only the
            // new one started.
            alarm[1].run();
            idle();
            PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
            assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());

            alarm[2].run();
            // Running six minutes of queued main-looper work shows that nothing scheduled after
            // stop restarts the sound, takes the wake lock again or changes the volume.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
            assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
            assertFalse(wakeLock.isHeld());
            assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    /**
     * Returns the next service start recorded by the shadow application, or null when none is
     * left.
     */
    private static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }
}
