/*
 * Holds the system device-policy service and a ComponentName for AdminReceiver, so that it can ask
 * whether that receiver is currently an active device administrator.
 */
package com.torlabex.securalivemobilesecurity.core;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

public class AdminManager {
    private Context context;

    /**
     * Both are fetched once in the constructor, and isActiveAdmin combines them in a single query.
     */
    private DevicePolicyManager mDPM;
    private ComponentName mDeviceAdmin;

    public AdminManager(Context context) {
        mDPM = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDeviceAdmin = new ComponentName(context, AdminReceiver.class);

        this.context = context;
    }

    private boolean isActiveAdmin() {
        return mDPM.isAdminActive(mDeviceAdmin);
    }
}
