/*
 * Device-admin receiver for this app, plus static helpers that check, request and drop admin
 * rights for this same component. When the user asks to disable admin rights and the
 * uninstall-block preference is on, it stores a locked flag in "msecure_preferences", starts
 * DetectorService and opens LockScreenActivity before returning the base class's text. activate
 * opens the system's add-device-admin screen, whose result returns to the calling activity under
 * the given request code.
 */
package com.torlabex.securalievmobilesecuritypaid.core;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torlabex.securalivemobilesecurity.services.DetectorService;
import com.torlabex.securalivemobilesecurity.services.LockScreenActivity;
import com.torlabex.securalievmobilesecuritypaid.utils.Constants;

public class AdminReceiver extends DeviceAdminReceiver {

    @Override
    public CharSequence onDisableRequested(Context context, Intent requestIntent){
        SharedPreferences prefs = context.getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE);
        // The flag defaults to false, so with no stored value the disable request passes straight
        // to the base class.
        if(prefs.getBoolean(Constants.PREFS_UNINSTALL_BLOCK, false)){
            SharedPreferences.Editor editor = context.getSharedPreferences("msecure_preferences", Context.MODE_PRIVATE).edit();
            editor.putBoolean("phone_locked", true);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so code reading "phone_locked" through the same preferences sees true
            // right away.
            editor.apply();
            context.startService(new Intent(context, DetectorService.class));
            Intent intent = new Intent(context, LockScreenActivity.class);
            // A receiver's context is not an Activity, and starting an activity from such a
            // context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // The returned text is shown by the system in the disable confirmation; the base
        // implementation returns null, meaning no extra message.
        return super.onDisableRequested(context,requestIntent);
    }

    public static boolean isDeviceAdmin(Context context){
        ComponentName componentName = new ComponentName(context, AdminReceiver.class);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)context.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // True only while this exact receiver component is an active admin.
        return devicePolicyManager.isAdminActive(componentName);
    }

    public static void activate(Activity activity, int code){
        ComponentName componentName = new ComponentName(
                activity.getApplicationContext(),
                AdminReceiver.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
        // The user's answer comes back to the activity's onActivityResult with this code.
        activity.startActivityForResult(intent, code);
    }

    public static void deactivate(Context context){
        ComponentName componentName = new ComponentName(
                context.getApplicationContext(),
                AdminReceiver.class);
        DevicePolicyManager mDPM = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Removing admin this way does not pass through onDisableRequested, which the system calls
        // only for user-started disable requests.
        mDPM.removeActiveAdmin(componentName);
    }

}
