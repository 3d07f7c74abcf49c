/*
 * Plays a looping sound resource at forced maximum music-stream volume while holding a full wake
 * lock, until stop() runs or five minutes pass. init must be called first, because start and stop
 * use the static context and wake lock it sets. start ends any current alarm, acquires the wake
 * lock and starts the player, then posts a timeout runnable and a volume runnable on one shared
 * Handler. The volume runnable reposts itself every second while isAlarmOn is true. stop clears
 * the flag, releases the player, restores the saved volume and releases the wake lock.
 */
package com.torlabex.securalievmobilesecuritypaid.core.commands;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;

import com.ikarussecurity.android.internal.utils.Log;

public final class Alarm {

	/* Maximum period of time to play the alarm: 5 minutes */
	private static final long TOTAL_ALARM_MILLISECONDS = 5 * 60 * 1000;

	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that first loads
	 * this class, and both runnables run on that thread.
	 */
	private static final Handler HANDLER = new Handler();

	/**
	 * Posted by start with the five-minute delay; start removes any earlier copy first so only one
	 * timeout is ever pending.
	 */
	private static final Runnable STOP_ALARM_ON_TIMEOUT = new Runnable() {
		@Override
		public void run() {
			stop();
		}
	};

	private static PowerManager.WakeLock wakeLockAlarm;
	private static boolean isAlarmOn;
	private static MediaPlayer mediaPlayer;

	private static Context context;

	/**
	 * Music-stream volume from before the alarm raised it, or -1 when nothing is saved; the first
	 * maximizeVolume of an alarm fills it, and resetStreamVolume writes it back and clears it.
	 */
	private static int savedVolume = -1;

	private static void resetStreamVolume() {
		AudioManager audioManager = (AudioManager) context
				.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
		savedVolume = -1;
	}

	/**
	 * Called every second by MAXIMIZE_VOLUME, but savedVolume is only filled while it is -1, so
	 * later ticks keep the pre-alarm level rather than the maximum set by the previous tick.
	 * Example: with the user at 4 of 15, the first tick saves 4 and sets 15, and later ticks read
	 * 15 but keep 4.
	 */
	private static void maximizeVolume() {

		AudioManager audioManager = (AudioManager) context
				.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		/* Make sure the stream doesn't get muted */
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (savedVolume == -1) {
			savedVolume = currentVolume;
		}
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_RAISE, 0);
		audioManager.adjustVolume(AudioManager.ADJUST_RAISE, 0);
		audioManager
				.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
		return;
	}

	/**
	 * Reschedules itself one second later while the alarm is on, so a volume change by the user is
	 * overridden within a second; once isAlarmOn is false it calls stop, which returns at once,
	 * and removes itself.
	 */
	private static final Runnable MAXIMIZE_VOLUME = new Runnable() {

		public void run() {

			if (isAlarmOn) {
				maximizeVolume();
				HANDLER.postDelayed(MAXIMIZE_VOLUME, 1000);
			} else {
				stop();
				HANDLER.removeCallbacks(MAXIMIZE_VOLUME);
			}
		}
	};

	public static synchronized void start(int resource) {

		// a second start replaces the sounding alarm, so its player and wake lock are let go first
		if (isAlarmOn) {
			stop();
		}
		// Requires init to have created the wake lock.
		wakeLockAlarm.acquire();

		// Set before the volume runnable is posted, because that runnable ends the alarm as soon
		// as it finds the flag false.
		isAlarmOn = true;

		try {

			mediaPlayer = MediaPlayer.create(context, resource);
			synchronized (mediaPlayer) {
				mediaPlayer.start();
				mediaPlayer.setLooping(true);
			}

			HANDLER.removeCallbacks(STOP_ALARM_ON_TIMEOUT);
			HANDLER.postDelayed(STOP_ALARM_ON_TIMEOUT,
					TOTAL_ALARM_MILLISECONDS);

			// Removing before posting keeps a single volume loop even when start is called
			// repeatedly.
			HANDLER.removeCallbacks(MAXIMIZE_VOLUME);
			HANDLER.post(MAXIMIZE_VOLUME);

		} catch (Exception e) {
			Log.e("Starting the alarm failed", e);
		}
	}

	public static synchronized void stop() {

		// the timeout and the volume runnable call this again once the alarm is already stopped
		if (!isAlarmOn) {
			return;
		}
		// Cleared first so the still-posted MAXIMIZE_VOLUME sees false on its next run and drops
		// itself.
		isAlarmOn = false;
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			resetStreamVolume();
			wakeLockAlarm.release();

		} catch (Exception e) {
			Log.e("Stopping the alarm failed", e);
		}
	}

	/**
	 * Must run before start or stop: it keeps the context used for creating the player and looking
	 * up the audio service, and creates the full wake lock that start acquires and stop releases.
	 */
	public static synchronized void init(Context context) {
		assert context != null;
		Alarm.context = context;
		PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		wakeLockAlarm = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK,
				"com.ikarussecurity.android.theftprotection.Alarm");
	}
}
