/*
 * Plays a looping raw sound resource at full media volume behind a full wake lock, all through
 * static state. init must run first, because it sets the context and wake lock that start and stop
 * use. start posts two runnables on HANDLER: one forces the volume to maximum every second while
 * isAlarmOn is true, the other calls stop after five minutes. stop releases the player and the
 * wake lock and restores the volume saved on the first tick.
 */
package com.torlabex.securalivemobilesecurity.core.commands;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;

import com.ikarussecurity.android.internal.utils.Log;

/**
 * Class that represents the Alarm (i.e. activates loud and annoying alarm) in a static manner. The alarm 
 * keeps the volume at its maximum while it is on and stops automatically after five minutes.
 * 
 */
public final class Alarm
{
    /**
     * 300 × 1000 = 300,000 ms, the five minutes before STOP_ALARM_ON_TIMEOUT fires.
     */
    private static final long TOTAL_ALARM_MILLISECONDS = 300 * 1000;

    /**
     * Created on the thread that first loads Alarm, which needs a Looper; both runnables run on
     * that thread.
     */
    private static final Handler HANDLER = new Handler();
    
    private static boolean isAlarmOn;

    private static MediaPlayer mediaPlayer;
    private static PowerManager.WakeLock wakeLockAlarm;
    private static Context context;

    // runnable to turn alarm off after the given number of milliseconds
	private static final Runnable STOP_ALARM_ON_TIMEOUT = new Runnable() {
		
		@Override
		public void run() {
			Alarm.stop();
		}
	};
	
    // Int to save the user's last Stream volume
    private static int savedVolume = -1;
	private static final Runnable MAXIMIZE_VOLUME = new Runnable() {

		@Override
		public void run() {		
			// running once a second turning up volumes while the alarm is on
			if(isAlarmOn)
			{
				maximizeVolume();

				// Re-posting itself makes this a once-a-second loop that ends the first time it
				// sees isAlarmOn false.
				HANDLER.postDelayed(MAXIMIZE_VOLUME, 1000);
			}
			else
			{
				Alarm.stop();
				HANDLER.removeCallbacks(MAXIMIZE_VOLUME);
			}
		}
		
	};

    // resets the users volume to the one used before the alarm
    private static void resetStreamVolume()
    {
    	final AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            
        // Restores the value saved by the first maximizeVolume call; setting -1 afterwards lets
        // the next alarm save afresh.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        
        savedVolume = -1;
    }
    
    // changes the users volume to the highest setting
    private  static void maximizeVolume()
    {
        final AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        
        am.setStreamMute(AudioManager.STREAM_MUSIC, false);
        
    	final int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
        final int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        // -1 marks nothing saved, so only the first tick of an alarm records the user's level; for
        // example, at 5 of 15 the value 5 is saved, and later ticks, already at 15, keep it.
        if(savedVolume == -1)
        	savedVolume = current;
        
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
        am.adjustVolume(AudioManager.ADJUST_RAISE, 0);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0); 
	}
    
    /**
     * Starts the alarm (i.e. plays an annoying ringtone).
     * 
     * @param raw_resource_music
     *            The identifier (i.e. R.raw.*) of the music.
     */
    @SuppressWarnings("deprecation")
	public static synchronized void start(final int raw_resource_music)
    {
    	// a second start replaces the sounding alarm, so its player and wake lock are let go first
    	if (isAlarmOn)
    		stop();
    	// Acquired before the player is created, and isAlarmOn is set at once, so stop can still
    	// release the lock if creating the player fails.
    	wakeLockAlarm.acquire();
    	isAlarmOn = true;

        try
        {
        	mediaPlayer = MediaPlayer.create(context, raw_resource_music);
        	
        	synchronized(mediaPlayer)
        	{
            	mediaPlayer.start();
            	mediaPlayer.setLooping(true);
        	}

            // Removing before posting keeps one pending timeout and one volume loop, even after
            // repeated starts.
            HANDLER.removeCallbacks(STOP_ALARM_ON_TIMEOUT);
            HANDLER.postDelayed(STOP_ALARM_ON_TIMEOUT, TOTAL_ALARM_MILLISECONDS);
            HANDLER.removeCallbacks(MAXIMIZE_VOLUME);
            HANDLER.post(MAXIMIZE_VOLUME);
        }
        catch (final Exception e)
        {
            Log.e("Starting the alarm failed", e);
        }
    }

    /**
     * Stops the alarm.
     */
    public static synchronized void stop()
    {
    	// the timeout and the volume runnable call this again once the alarm is already stopped
    	if (!isAlarmOn)
    		return;
    	isAlarmOn = false;

        try
        {
        	if ( null != mediaPlayer )
        	{
        		mediaPlayer.stop();
        		mediaPlayer.release();
        	}

        	resetStreamVolume();
        	
            // release lock to enable auto standby again
            wakeLockAlarm.release();
        }
        catch (final Exception e)
        {
            Log.e("Stopping the alarm failed", e);
        }
    }
    
    public static synchronized void init(final Context c)
    {
    	assert (null != c);
    	
    	context = c;
    	wakeLockAlarm = ((PowerManager) c.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.FULL_WAKE_LOCK, "com.ikarussecurity.android.theftprotection.Alarm");
    }
}
