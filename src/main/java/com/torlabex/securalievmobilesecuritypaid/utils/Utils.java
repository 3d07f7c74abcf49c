/*
 * Collects helpers for the app's screens and background checks. These build license-server query
 * URLs from a key, secret and the device's ANDROID_ID, and show simple dialogs and a full-screen
 * toast. Others add a one-time launcher shortcut to LockScreen and check Wi-Fi and location. The
 * expiry check reads the license type and start time written through Prefs on a worker thread and
 * posts any expiry dialog back through a Handler. It then resets the license to type 0, so each
 * expiry is reported once.
 */
package com.torlabex.securalievmobilesecuritypaid.utils;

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
import com.torlabex.securalievmobilesecuritypaid.LockScreen;
import com.torlabex.securalievmobilesecuritypaid.R;

import java.util.Calendar;

public abstract class Utils {

    /**
     * Fills the three %s slots with KEY, SECRET and ANDROID_ID in that order; String.format
     * inserts them verbatim, without URL encoding.
     */
    public static String buildRequest(String KEY, String SECRET, Context c) {
        return String.format("http://license.vendor.example/cl.php?u=%s&p=%s&h=comp_name&m=48:5b:39:c6:81:1b&o=ANDROID&pt=17&dd=%s",KEY, SECRET,Settings.Secure.getString(c.getContentResolver(),
                Settings.Secure.ANDROID_ID));
    }

    /**
     * Query order differs from parameter order: after u, p and dd as in buildRequest, cf takes
     * firs, cl lastName, cc nickName, cp phone, ce email, cn reason, cr country and co
     * returnEmail.
     */
    public static String buildLicenseRequest(Context c, String KEY, String SECRE, String email, String phone,
                                             String firs, String lastName, String nickName, String country, String reason, String returnEmail) {
        return String.format("http://license.vendor.example/cl.php?u=%s&p=%s&h=comp_name&m=48:5b:39:c6:81:1b&o=ANDROID&pt=17&dd=%s&cf=%s&cl=%s&cc=%s&cp=%s&ce=%s&cn=%s&cr=%s&co=%s",KEY,
                SECRE,Settings.Secure.getString(c.getContentResolver(),
                Settings.Secure.ANDROID_ID),firs,lastName,nickName,phone,email,reason,country,returnEmail);
    }

    public static void showNeutralDialog(Context c, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        // The OK button only dismisses; nothing else runs when the dialog closes.
        builder.setMessage(message).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Maps the lock_screen layout and its password button, emergency call button and password
     * field ids so the library's lock screen frontend can find those views.
     */
    public static IkarusRemoteControlLockScreenFrontend.Parameters getLockScreenParameters() {
        final IkarusRemoteControlLockScreenFrontend.Parameters result = new IkarusRemoteControlLockScreenFrontend.Parameters();
        result.layoutId = R.layout.lock_screen;
        result.passwordButtonId = R.id.enter_password; //button
        result.emergencyCallButtonId = R.id.emergency_call;
        result.passwordTextBoxId = R.id.password_edit_text; //input text
        return result;
    }

    /**
     * Runs at most once while PREF_KEY_SHORTCUT_ADDED stays true in the Prefs.PREFS file. The flag
     * is set right after the broadcast, because sendBroadcast reports nothing about whether a
     * launcher handled it.
     */
    public static void createShortcutIcon(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Prefs.PREFS, Context.MODE_PRIVATE);
        boolean shortCutWasAlreadyAdded = sharedPreferences.getBoolean(
                "PREF_KEY_SHORTCUT_ADDED", false);
        if (shortCutWasAlreadyAdded)
            return;

        Intent shortcutIntent = new Intent(context, LockScreen.class);

        // Shortcut intent opens the lock screen
        shortcutIntent.addFlags(Intent.
                FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP reuses a LockScreen already in the task by finishing the activities above it.
        shortcutIntent.addFlags(Intent.
                FLAG_ACTIVITY_CLEAR_TOP);

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                context.getText(R.string.app_name));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.drawable.app_icon));
        // Launchers that do not listen for this action ignore the broadcast, and the flag below is
        // still set.
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(intent);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("PREF_KEY_SHORTCUT_ADDED", true);
        editor.apply();
    }

    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo can return null, for example on devices without Wi-Fi, which reads as not
        // available.
        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi != null && mWifi.isConnected();
    }

    /**
     * Reads the sender held by the remote-control library's storage under that key, with "" as the
     * default.
     */
    public static String getSender(Context c) {
        return Storage.getInstance().getString(c,
                new StorageKey("com.ikarussecurity.android.theftprotection.remotecontrol.remoteControlSender",
                        String.class, ""));
    }


    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, and the dialogs appear on that thread. The license prefs are read on a separate thread
     * right after quietStart is called.
     */
    public static void checkLicense(final Context context) {
        final Handler handler = new Handler();
        new LicenseManager().quietStart(context);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int currentLicense = Prefs.getLicenseType(context);
                if (currentLicense != 0) {
                    long currentDate = Calendar.getInstance().getTimeInMillis();
                    long licenseDate = Prefs.getLicenseDate(context);
                    // An unset start time (-1) skips both checks, as type 0 does above.
                    if (licenseDate != -1) {
                        if (currentLicense == 1) {
                            long diff = currentDate - licenseDate;
                            // Integer division counts whole days, so expiry starts once the count
                            // passes 30. For example, 30 days and 23 hours gives 30 and stays
                            // valid, while 31 days gives 31 and expires.
                            if (diff / (24 * 60 * 60 * 1000) > 30) {
                                //expired
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.showNeutralDialog(context, context.getString(R.string.trial_license_expired));
                                        // Re-registering as type 0 with the current time stops
                                        // this check and getLicenseEndString from acting on the
                                        // old license again.
                                        Prefs.registerLicense(context, Calendar.getInstance().getTimeInMillis(), 0);
                                    }
                                });
                            }
                        }

                        if (currentLicense == 3) {
                            long diff = currentDate - licenseDate;
                            // Same whole-day rule with a 365 limit, so day 366 is the first
                            // expired one.
                            if (diff / (24 * 60 * 60 * 1000) > 365) {
                                //expired
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.showNeutralDialog(context, context.getString(R.string.full_license_expired));
                                        Prefs.registerLicense(context, Calendar.getInstance().getTimeInMillis(), 0);
                                    }
                                });
                            }
                        }

                    }
                }
            }
        };
        new Thread(runnable).start();
    }

    public static boolean checkGPS(Context c) {
        LocationManager locationManager =
                (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);

        Criteria locationCriteria = new Criteria();
        locationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        locationCriteria.setAltitudeRequired(false);
        locationCriteria.setBearingRequired(false);
        locationCriteria.setCostAllowed(true);
        locationCriteria.setPowerRequirement(Criteria.NO_REQUIREMENT);

        // With enabledOnly true, only enabled providers are considered, so null means no matching
        // provider is on and the result is false.
        String providerName = locationManager.getBestProvider(locationCriteria, true);

        if (providerName != null && locationManager.isProviderEnabled(providerName)) {
            return true;
        }
        return false;
    }

    public static void showGPSSettings(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getText(R.string.enable_gps_dialog))
                .setTitle("Enable GPS")
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent myIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(myIntent);
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }


    public static Toast createFullScreenToast(Context c) {
        LayoutInflater inflater = (LayoutInflater) c.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's own layout params are dropped; the FILL gravity
        // below stretches the toast across the screen.
        View layout = inflater.inflate(R.layout.lock_toast, null);
        Toast t = new Toast(c);
        t.setGravity(
                Gravity.FILL, 0, 0);
        t.setView(layout);
        t.setDuration(Toast.LENGTH_LONG);
        // Returned without being shown; the caller must call show().
        return t;
    }


}
