/*
 * Holds the system DevicePolicyManager together with the ComponentName of AdminReceiver, both
 * taken from the given context, so the admin state of that receiver can be checked.
 */
package com.torlabex.securalievmobilesecuritypaid.core;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

public class AdminManager {

	private DevicePolicyManager mDPM;
	private ComponentName mDeviceAdmin;
	private Context context;

	public AdminManager(Context context) {
		mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		mDeviceAdmin = new ComponentName(context, AdminReceiver.class);
		this.context = context;
	}

	private boolean isActiveAdmin() {
		return mDPM.isAdminActive(mDeviceAdmin);
	}

}
