/*
 * Device-administrator receiver, plus static helpers that check, request and remove admin status
 * for this same component. When the system reports a request to disable admin rights and the
 * uninstall-block preference is on, it sets a locked flag in shared preferences, starts
 * DetectorService and brings up LockScreenActivity. Each helper builds its own ComponentName
 * pointing at AdminReceiver, so every check, request and removal targets the same component.
 */
package com.torlabex.securalivemobilesecurity.core;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torlabex.securalivemobilesecurity.services.DetectorService;
import com.torlabex.securalivemobilesecurity.services.LockScreenActivity;
import com.torlabex.securalivemobilesecurity.utils.Constants;

public class AdminReceiver extends DeviceAdminReceiver {
	@Override
	public CharSequence onDisableRequested(Context context, Intent requestIntent) {
		// The default is false, so a missing preference leaves disabling unhindered.
		boolean isUninstallBlock = context
				.getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE).getBoolean(
						Constants.PREFS_UNINSTALL_BLOCK, false);

		if (isUninstallBlock) {
			// The flag is written with apply, which persists asynchronously, before the service
			// and the lock screen are started.
			SharedPreferences.Editor editor = context.getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE).edit();
			editor.putBoolean("phone_locked", true);
			editor.apply();

			context.startService(new Intent(context, DetectorService.class));
			Intent intent = new Intent(context, LockScreenActivity.class);
			// NEW_TASK is needed because a receiver's context has no activity task to launch into.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		// Both branches return the base implementation's value. The locking above is the only
		// extra effect.
		return super.onDisableRequested(context, requestIntent);
	}

	static public boolean isDeviceAdmin(Context context) {
		ComponentName componentName = new ComponentName(context,
				AdminReceiver.class);

		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
				.getApplicationContext().getSystemService(
						Context.DEVICE_POLICY_SERVICE);

		return devicePolicyManager.isAdminActive(componentName);
	}

	/**
	 * The outcome reaches the caller's onActivityResult under requestCode. isDeviceAdmin turns
	 * true only after the user confirms in the system dialog.
	 */
	static public void activate(Activity activity, int requestCode) {
		ComponentName componentName = new ComponentName(activity
				.getApplicationContext(), AdminReceiver.class);
		Intent intent = new Intent(
				DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
				componentName);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Rights are removed directly, with no confirmation dialog like the one that activate shows.
	 */
	static public void deactivate(Context context) {
		ComponentName mDeviceAdmin = new ComponentName(
				context.getApplicationContext(), AdminReceiver.class);
		DevicePolicyManager mDPM = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		mDPM.removeActiveAdmin(mDeviceAdmin);
	}

}
