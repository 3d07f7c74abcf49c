/*
 * Runs on each foreground activity reported by the monitor and brings LockScreenActivity to the
 * front. The app's own lock screen and the emergency dialer are exempt. Calls come from the
 * polling thread and are serialised on the handler instance.
 */
package com.torlabex.securalivemobilesecurity.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.List;

public class ActivityStartingHandler implements ActivityStartingListener
{
	private Context mContext;

	private String lastRunningPackage;
    private Handler handler;
    private ActivityManager mAm;

    private static final String EMERGENCY_ACTIVITY = ".EmergencyDialer";

    private static final String LOCKSCREEN_ACTIVITY = ".services.LockScreenActivity";

	public ActivityStartingHandler(Context context)
	{
		mContext = context;
        handler = new Handler();
		mAm = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Records the package in front at construction; getRunningPackage returns null when no
        // task is reported.
        lastRunningPackage = getRunningPackage();
	}

    private String getRunningPackage() {
        List<ActivityManager.RunningTaskInfo> infos = mAm.getRunningTasks(1);
        if (infos.size() < 1)
            return null;
        ActivityManager.RunningTaskInfo info = infos.get(0);
        return info.topActivity.getPackageName();
    }

	@Override
	public void onActivityStarting(String packageName, String activityName)
	{
        synchronized (this) {
            // The lock screen must not relaunch itself each time it is already in front, and the
            // dialer it opens must stay usable.
            if (packageName.equals(mContext.getPackageName())) {
                if (activityName.equals(LOCKSCREEN_ACTIVITY) || activityName.equals(EMERGENCY_ACTIVITY)) {
                    return;
                }
            }
            // An activity of any package whose short name is ".EmergencyDialer" passes without a
            // relaunch and keeps the flag. Any other activity clears emergencyActivityStarted, so
            // LockScreenActivity.onStop relaunches again.
            if (!activityName.equals(EMERGENCY_ACTIVITY)) {
                LockScreenActivity.emergencyActivityStarted = false;
                blockActivity(packageName, activityName);
                lastRunningPackage = packageName;
            }
        }
	}

    private void blockActivity(String packageName, String activityName) {
        Intent mIntent = new Intent(mContext, LockScreenActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        mContext.startActivity(mIntent);
    }
}
