/*
 * Static helpers used across the app's screens. They build license-server request URLs from
 * account and device data, show simple dialogs and a full-screen toast, and check Wi-Fi and
 * location providers. They also create a launcher shortcut once and read the remote-control sender
 * from storage. checkLicense is the one stateful path: it starts the license manager, then on a
 * worker thread compares the stored license type and date with the current time, and on expiry
 * posts a dialog and a reset back to the caller's thread. Shortcut and license state live in
 * shared preferences, so repeated calls see what earlier calls wrote.
 */
package com.torlabex.securalivemobilesecurity.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ikarussecurity.android.internal.utils.storage.Storage;
import com.ikarussecurity.android.internal.utils.storage.StorageKey;
import com.ikarussecurity.android.theftprotection.remotecontrol.IkarusRemoteControlLockScreenFrontend;
import com.torlabex.securalivemobilesecurity.LockScreen;
import com.torlabex.securalivemobilesecurity.R;

import java.util.Calendar;

public abstract class Utils {

	public static String buildRequest(String paramUsername,
			String paramPassword, Context context) {
		return String.format(
				"http://license-server.example/cl.php?u=%s&p=%s&h=comp_name&m=00:00:5e:00:53:01&o=ANDROID&pt=17&dd=%s&cf=%s&cl=%s&cc=%s&cp=%s&ce=%s&cn=%s&cr=%s&co=%s",
				paramUsername,
				paramPassword,
				Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID));

	}

	public static String buildLicenseRequest(Context context,
			String paramUsername, String paramPassword, String email,
			String phone, String name, String surname, String company,
			String country, String charge, String newsletter) {
		// Placeholders are filled in order: u and p take the credentials, dd the Settings.Secure
		// ANDROID_ID, then cf name, cl surname, cc company, cp phone, ce email, cn charge, cr
		// country and co newsletter.
		return String
				.format("http://license-server.example/cl.php?u=%s&p=%s&h=comp_name&m=00:00:5e:00:53:01&o=ANDROID&pt=17&dd=%s&cf=%s&cl=%s&cc=%s&cp=%s&ce=%s&cn=%s&cr=%s&co=%s",
						paramUsername, paramPassword,
						Settings.Secure.getString(context.getContentResolver(),
								Settings.Secure.ANDROID_ID), name, surname,
						company, phone, email, charge, country, newsletter);

	}

	public static void showNeutralDialog(final Context context,
			String message) {
		// The single OK button only cancels the dialog, and the context must be one that can show
		// a window, such as an Activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
				.setNeutralButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create().show();
	}

	public static IkarusRemoteControlLockScreenFrontend.Parameters getLockScreenParameters() {
		// Each call returns a new Parameters object naming the layout the lock screen frontend
		// inflates and the IDs of its password button, emergency-call button and password field,
		// which must all exist in R.layout.lock_screen.
		IkarusRemoteControlLockScreenFrontend.Parameters parameters = new IkarusRemoteControlLockScreenFrontend.Parameters();
		parameters.layoutId = R.layout.lock_screen;
		parameters.passwordButtonId = R.id.enter_password;
		parameters.emergencyCallButtonId = R.id.emergency_call;
		parameters.passwordTextBoxId = R.id.password_edit_text;
		return parameters;
	}

	public static void createShortcutIcon(Context context) {

		SharedPreferences prefs = context.getSharedPreferences(
				"msecure_preferences", Context.MODE_PRIVATE);
		// The flag limits the broadcast to once per preference store: the first call sees false,
		// requests the shortcut and sets the flag, and later calls do nothing until the app data
		// is cleared.
		boolean shortCutWasAlreadyAdded = prefs
				.getBoolean(
						"PREF_KEY_SHORTCUT_ADDED", false);

		if (!shortCutWasAlreadyAdded) {

			final Intent shortcutIntent = new Intent(context, LockScreen.class);

			// NEW_TASK lets LockScreen start from the launcher outside any existing task, and
			// CLEAR_TOP reuses a running LockScreen by clearing the activities above it.
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			final Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					context.getText(R.string.app_name));
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(context, R.drawable.app_icon));
			intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			context.sendBroadcast(intent);

			// The flag is written right after sending, whether or not a launcher acted on the
			// broadcast, and apply saves it in the background.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(
					"PREF_KEY_SHORTCUT_ADDED", true);
			editor.apply();

		}
	}

	/**
	 * Checks whether the Wi-Fi network is connected
	 * 
	 * @return Boolean
	 */
	public static boolean isWifiAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// getNetworkInfo can return null, for example on devices without Wi-Fi, so null counts as
		// not connected.
		return mWifi != null && mWifi.isConnected();
	}

	static public String getSender(Context context) {
		// Returns the empty string when no sender has been stored under this key.
		return Storage
				.getInstance()
				.getString(
						context,
						new StorageKey(
								"com.ikarussecurity.android.theftprotection.remotecontrol.remoteControlSender",
								String.class, ""));
	}

	static public void checkLicense(final Context context) {
		// The Handler binds to the calling thread's Looper, so checkLicense must run on a thread
		// that has one, usually the main thread; the dialogs are posted back through it because
		// the check itself runs on a worker thread.
		final Handler handler = new Handler();
		new LicenseManager().quietStart(context);
		Runnable runnable = new Runnable() {
			public void run() {
				// here comes an expired license
				final int current_license = Prefs.getLicenseType(context);
				// Type 0 means there is nothing to check, and both expiry branches reset the type
				// to 0, so an expired license is reported only once.
				if (current_license == 0)
					return;
				final long current_date = Calendar.getInstance()
						.getTimeInMillis();
				final long license_date = Prefs.getLicenseDate(context);

				// A date of -1 means none is stored, so the license age cannot be computed.
				if (license_date == -1)
					return;
				if (current_license == 1) {
					long session_time = current_date - license_date;
					// Integer division by the milliseconds in a day floors the age: 30 days and 23
					// hours gives 30 and does not expire, while 31 full days gives 31 and shows
					// the dialog.
					long days_since_last_session = session_time
							/ 86400000L;
					if (days_since_last_session > 30) {
						handler.post(new Runnable() {
							public void run() {
								showNeutralDialog(context,
										context.getString(R.string.trial_license_expired));
								// Registers type 0 with the current time, so the next check
								// returns early at the type test.
								Prefs.registerLicense(context, Calendar
										.getInstance().getTimeInMillis(),
										0);
							}
						});

					}

				}

				// Uses the same calculation with a 365-day limit, so 366 full days since the
				// stored date expire a type 3 license.
				if (current_license == 3) {
					long session_time = current_date - license_date;
					long days_since_last_session = session_time
							/ 86400000L;
					if (days_since_last_session > 365) {
						handler.post(new Runnable() {
							public void run() {
								showNeutralDialog(context,
										context.getString(R.string.full_license_expired));
								Prefs.registerLicense(context, Calendar
										.getInstance().getTimeInMillis(),
										0);
							}
						});

					}

				}

			}
		};

		Thread mThread = new Thread(runnable);
		mThread.start();

	}

	/**
	 * Tries to find the provider with the best accuracy/power match.
	 * 
	 */
	public static boolean checkGPS(final Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		Criteria locationCriteria = new Criteria();
		locationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
		locationCriteria.setAltitudeRequired(false);
		locationCriteria.setBearingRequired(false);
		locationCriteria.setCostAllowed(true);
		locationCriteria.setPowerRequirement(Criteria.NO_REQUIREMENT);

		// With the second argument true, getBestProvider considers only enabled providers and
		// returns null when none match, which gives false.
		String providerName = locationManager.getBestProvider(locationCriteria,
				true);
		if (providerName != null && locationManager.isProviderEnabled(providerName)) {
					return true;					
		} else {
			return false;
		}
	}

	public static void showGPSSettings(final Context context) {
	
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getText(R.string.enable_gps_dialog))
				.setTitle("Enable GPS")
				.setNeutralButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Opens the system location settings so the user can turn a
								// provider on, then dismisses the dialog.
								Intent myIntent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								context.startActivity(myIntent);
								dialog.cancel();
							}
						}).create().show();
	}

	public static Toast createFullScreenToast(Context context) {
		// The layout is inflated with no parent, and FILL gravity stretches the toast over the
		// whole screen; the caller still has to call show().
		View toastLayout = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.lock_toast, null);
		Toast t = new Toast(context);
		t.setGravity(Gravity.FILL, 0, 0);
		t.setView(toastLayout);
		t.setDuration(Toast.LENGTH_LONG);
		return t;
	}
}
