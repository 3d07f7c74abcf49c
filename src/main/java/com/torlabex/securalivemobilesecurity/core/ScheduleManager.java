/*
 * Schedules and cancels repeating broadcasts to TaskReceiver, one per caller-chosen id such as
 * SCAN_INTENT_ID or UPDATE_INTENT_ID, and mirrors each one in a boolean preference keyed by the
 * id's decimal text. The id is both the PendingIntent request code and the "id" extra, so scan and
 * update alarms stay separate and cancelScheduledTask can rebuild a matching PendingIntent.
 * isTaskScheduled reads only that preference, not AlarmManager.
 */
package com.torlabex.securalivemobilesecurity.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torlabex.securalivemobilesecurity.R;

import java.util.Calendar;

public class ScheduleManager 
{
    public static final int SCAN_INTENT_ID = 741882;
    public static final int UPDATE_INTENT_ID = 852963;

	/**
	 * Shared static handles, overwritten by every set or cancel call; each method fetches fresh
	 * ones before use.
	 */
	private static AlarmManager alarmMgr;
    private static PendingIntent alarmIntent;

    private ScheduleManager()
    {
    }

    public static void setScheduleTask(final Context context, final String frequency, final int id)
    {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // create intent data for the AlarmManager as PendingIntent
        final Intent intent = new Intent(context, TaskReceiver.class);
        intent.putExtra("id", id);
        // With flags 0 an existing PendingIntent for the same request code is reused, so
        // scheduling the same id again replaces that alarm instead of adding a second one.
        alarmIntent = PendingIntent.getBroadcast(context, id, intent, 0);

        // initiate the repeated alarm, starting now
        final Calendar calendar = Calendar.getInstance();
        // The start time is now, so the first broadcast comes soon after scheduling and then
        // roughly once per interval; for example, the twice-a-day label gives 12 hours.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), ScheduleManager.getFrequency(context, frequency), alarmIntent);

        // save that this task was set in shared preferences
        final SharedPreferences mPrefs = context.getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = mPrefs.edit();
        // For SCAN_INTENT_ID the key is "741882".
        editor.putBoolean(String.valueOf(id), true);
        editor.apply();
    }

    public static void cancelScheduledTask(final Context context, final int id)
    {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // create intent data for the AlarmManager as PendingIntent
        final Intent intent = new Intent(context, TaskReceiver.class);
        intent.putExtra("id", id);
        alarmIntent = PendingIntent.getBroadcast(context, id, intent, 0);

        // cancel the scheduled task
        if (alarmMgr != null)
        {
            alarmMgr.cancel(alarmIntent);

            // remove task from shared preferences
            final SharedPreferences mPrefs = context.getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean(String.valueOf(id), false);
            // commit writes to disk before returning, unlike the apply used when scheduling.
            editor.commit();
        }
    }

    public static boolean isTaskScheduled(final Context context, final int id)
    {
        final SharedPreferences mPrefs = context.getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE);
        return mPrefs.getBoolean(String.valueOf(id), false);
    }

    /**
     * Maps a frequency label to an interval by comparing it with the localized strings; any label
     * that matches none falls back to seven days.
     */
    private static long getFrequency(final Context context, final String frequency)
    {
        // default once a week to be safe
        long f = AlarmManager.INTERVAL_DAY * 7;
        if (frequency.equals(context.getString(R.string.frequency_twice_a_day)))
        {
            f = AlarmManager.INTERVAL_HALF_DAY;
        }
        else if (frequency.equals(context.getString(R.string.frequency_day)))
        {
            f = AlarmManager.INTERVAL_DAY;
        }
        else if (frequency.equals(context.getString(R.string.frequency_second_day)))
        {
            f = AlarmManager.INTERVAL_DAY * 2;
        }
        else if (frequency.equals(context.getString(R.string.frequency_week)))
        {
            f = AlarmManager.INTERVAL_DAY * 7;
        }
        return f;
    }
}
