// Stand-in for the outside SDK's IkarusDeviceAdminstratorControl, written from the app's calls:
// makes its own device-admin receiver (declared in the manifest) active or inactive.
package com.ikarussecurity.android.theftprotection;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class IkarusDeviceAdminstratorControl {

    public static class AdminReceiver extends DeviceAdminReceiver {
    }

    public static boolean isAppDeviceAdministrator(Context context) {
        return policyManager(context).isAdminActive(admin(context));
    }

    /** The system's answer comes back to the activity's onActivityResult with requestCode. */
    public static void setAppAsDeviceAdministrator(Activity activity, int requestCode) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin(activity));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void removeAppAsDeviceAdministrator(Context context) {
        policyManager(context).removeActiveAdmin(admin(context));
    }

    private static ComponentName admin(Context context) {
        return new ComponentName(context, AdminReceiver.class);
    }

    private static DevicePolicyManager policyManager(Context context) {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }
}
