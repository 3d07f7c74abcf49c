/*
 * Wraps one private SharedPreferences file, named by PREFS, holding command flags, the number
 * under trusted_number, the license type and start time, and the first-launch and alarm flags.
 * Every accessor reopens the file by name, and writes go through apply(), so a new value is
 * visible in memory at once while the disk write finishes later. License state is a pair:
 * registerLicense writes the type and start time, and getLicenseEndString derives a display date
 * from both.
 */
package com.torlabex.securalievmobilesecuritypaid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.torlabex.securalievmobilesecuritypaid.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class Prefs {

	/**
	 * Utils.createShortcutIcon also keeps its own flag in this same file.
	 */
	public static final String PREFS = "msecure_preferences";

	/**
	 * Stores under any caller key; command flags use the decimal string of a resource id, the same
	 * scheme isCommandActive reads.
	 */
	public static void putBoolean(Context context, String key,
			boolean commandActive) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(key, commandActive);
		edit.apply();
	}

	public static boolean getBoolean(Context context, String key,
			boolean defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
		return prefs.getBoolean(key, defaultValue);
	}

	/**
	 * Reads the same entry as isCommandActive(R.id.lock_app, c), since both key on the id's
	 * decimal string; false until set.
	 */
	public static boolean isLocked(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return prefs.getBoolean(""+R.id.lock_app,
				false);
	}

	public static void setLocked(Context context, boolean enable) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(""+R.id.lock_app, enable);
		edit.apply();
	}

	public static void setTrustedNumber(Context context, String number) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("trusted_number", number);
		edit.apply();

		Toast.makeText(context, "Trusted number successfully set",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns null when no number was ever stored.
	 */
	public static String getTrustedNumber(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return prefs.getString("trusted_number", null);
	}

	/**
	 * Type 0 means no license; getLicenseEndString and Utils.checkLicense act only when the type
	 * is nonzero and the time is not -1.
	 */
	public static void registerLicense(Context context, long timeInMillis,
			int type) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("license_date", timeInMillis);
		edit.putInt("license_type", type);
		edit.apply();
	}

	public static void setSetupState(Context context, boolean b) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("first_launch", b);
		edit.apply();
	}

	public static int getLicenseType(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(PREFS, 0);
		return prefs.getInt("license_type", 0);
	}

	public static long getLicenseDate(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(PREFS, 0);
		// -1 marks a license that was never registered.
		return prefs.getLong("license_date", -1);
	}

	public static boolean isFirstLaunch(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(PREFS, 0);
		// Stays true until setSetupState writes false under first_launch.
		return prefs.getBoolean("first_launch", true);
	}

	public static void setLicenseType(Context context, int type) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("license_type", type);
		edit.apply();
	}

	/**
	 * Both a nonzero type and a registered time are needed, else the result is "-". For type 1 the
	 * start moves 30 days forward through Calendar.add, which rolls into the next month or year as
	 * needed. Type 3 formats the stored start time unchanged, and any other type gives "-".
	 */
	public static String getLicenseEndString(Context c) {
		int t = getLicenseType(c);
		String ret;
		if (getLicenseDate(c) != -1 && t != 0) {
			SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy");
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(getLicenseDate(c));

			switch (t) {
			case 1:
				cal.add(Calendar.DATE, 30);
				ret = dt.format(cal.getTime());
				break;
			case 3:
				ret = dt.format(cal.getTime());
				break;
			case 0:
			default:
				ret = "-";
			}
		} else {
			ret = "-";
		}
		return ret;
	}

	public static void setAlarmState(Context context, boolean active) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("ALARM", active);
		edit.apply();
	}

	public static boolean startWithAlarm(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
		return prefs.getBoolean("ALARM", false);
	}

	public static boolean showedTrustedDialog(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
		return prefs.getBoolean("trustedDialog", false);
	}

	/**
	 * A command never written reads as false.
	 */
	public static boolean isCommandActive(int commandId, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return prefs.getBoolean(""+commandId,
				false);
	}
}
