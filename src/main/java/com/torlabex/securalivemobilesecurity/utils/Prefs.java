/*
 * Wraps one private SharedPreferences file, named by Constants.PREFERENCE_NAME, with typed getters
 * and setters for lock state, trusted number, setup state, alarm, command flags and license data.
 * Writers use apply, so later reads in the same process see the change at once while the disk
 * write happens in the background. License type and date are separate keys: registerLicense sets
 * both, setLicenseType sets only the type, and getLicenseEndString combines them for display.
 */
package com.torlabex.securalivemobilesecurity.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.torlabex.securalivemobilesecurity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class Prefs {

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.apply();
    }

    public static boolean getBoolean(Context c, String key, boolean defVal) {
        SharedPreferences prefs = c.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defVal);
    }

    public static boolean isLocked(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The key is the decimal string of a resource id, the same scheme isCommandActive and the
        // uninstall-block key use.
        return prefs.getBoolean(String.valueOf(R.id.lock_app), false);
    }

    public static void setLocked(Context context, boolean locked) {
        SharedPreferences prefs = context.getSharedPreferences(
                Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(String.valueOf(R.id.lock_app), locked);
        editor.apply();
    }

    public static void setTrustedNumber(Context context, String phoneNumber) {
        SharedPreferences prefs = context.getSharedPreferences(
                Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(Constants.PREF_TRUSTED_NUMBER, phoneNumber);
        editor.apply();

        // A toast is shown on every call, so callers need a thread with a Looper, normally the
        // main thread.
        Toast.makeText(context, "Trusted number successfully set",
                Toast.LENGTH_SHORT).show();
    }

    public static String getTrustedNumber(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns null if no number was ever set.
        return prefs.getString(Constants.PREF_TRUSTED_NUMBER, null);
    }

    /**
     * Both keys go through one editor, so they are applied together and a reader never sees the
     * new type with the old date.
     */
    public static void registerLicense(Context context, long dateInMillis, int type) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences(Constants.PREFERENCE_NAME,
                        Context.MODE_PRIVATE).edit();
        editor.putLong(Constants.LICENSE_DATE, dateInMillis);
        editor.putInt(Constants.LICENSE_PREF, type);
        editor.apply();
    }

    public static void setSetupState(Context context, boolean hasWatched) {
        SharedPreferences prefs = context.getSharedPreferences(
                Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The argument is stored under FIRST_LAUNCH as given, so passing false marks setup as
        // finished for isFirstLaunch.
        editor.putBoolean(Constants.FIRST_LAUNCH, hasWatched);
        editor.apply();
    }

    public static int getLicenseType(Context context) {
        // Returns LICENSE_FREE when nothing has been stored.
        return context.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getInt(Constants.LICENSE_PREF, Constants.LICENSE_FREE);
    }

    public static long getLicenseDate(Context context) {
        // Returns -1 when no license was ever registered; getLicenseEndString and isTrialExpired
        // rely on this value.
        return context.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getLong(Constants.LICENSE_DATE, -1);
    }

    public static boolean isFirstLaunch(Context context) {
        return context.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getBoolean(Constants.FIRST_LAUNCH, true);
    }

    public static void setLicenseType(Context context, int type) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences(Constants.PREFERENCE_NAME,
                        Context.MODE_PRIVATE).edit();
        editor.putInt(Constants.LICENSE_PREF, type);
        editor.apply();
    }

    /**
     * Returns "-" for a free license, a missing date, or a type other than trial or year. For a
     * trial it shows the stored date plus 30 days: a trial dated day 5 of a 31-day month shows day
     * 4 of the next month.
     */
    public static String getLicenseEndString(Context context) {
        int licensePref = getLicenseType(context);
        String licenseEnd = "-";
        if (getLicenseDate(context) != -1 && licensePref != Constants.LICENSE_FREE) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(getLicenseDate(context));
            if (licensePref == Constants.LICENSE_TRIAL) {
                // Adding to DAY_OF_MONTH rolls over into the following months and years.
                calendar.add(Calendar.DAY_OF_MONTH, 30);
                licenseEnd = sdf.format(calendar.getTime());
            } else if (licensePref == Constants.LICENSE_YEAR) {
                // A year license shows the stored purchase date itself, with no year added.
                licenseEnd = sdf.format(calendar.getTime());
            }
        }
        return licenseEnd;
    }

    public static void setAlarmState(Context context, boolean isAlarmActive) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences(Constants.PREFERENCE_NAME,
                        Context.MODE_PRIVATE).edit();
        editor.putBoolean(Constants.PREF_START_WITH_ALARM, isAlarmActive);
        editor.apply();
    }

    public static boolean startWithAlarm(Context context) {
        return context.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE).
                getBoolean(Constants.PREF_START_WITH_ALARM, false);
    }

    public static boolean showedTrustedDialog(Context context) {
        return context.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE).
                getBoolean(Constants.TRUSTED_NUMBER_DIALOG, false);
    }

    /**
     * The key is the command number as a decimal string, and a command never stored reads as
     * false.
     */
    public static boolean isCommandActive(int command, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(String.valueOf(command), false);
    }

}
