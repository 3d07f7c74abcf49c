/*
 * Runs as a sticky service. On each start command it schedules the LockScreenWatcher repeating
 * alarm and replaces its polling thread. The thread reads the top task every 200 ms and passes the
 * package and short activity name to an ActivityStartingHandler. mThread is static, so only the
 * most recently started thread is referenced, and onDestroy interrupts it.
 */
package com.torlabex.securalivemobilesecurity.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

/*
 * Service to monitor for launching new activities
 * */
public class DetectorService extends Service {

    public static final String ACTION_DETECTOR_SERVICE = "com.gueei.detector.service";
    private static Thread mThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Relies on onStartCommand having already set mThread.
        mThread.interrupt();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LockScreenWatcher.startYourself(this);
        handleCommand(intent);
        // After a kill the system restarts the service and calls onStartCommand again, possibly
        // with a null intent, which handleCommand never reads.
        return START_STICKY;
    }

    private void handleCommand(Intent intent){
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        startMonitorThread(am);
    }

    private void startMonitorThread(ActivityManager am){
        // if there was a running thread, cancel it
        if (mThread!=null) mThread.interrupt();
        mThread = new MonitorThread(new ActivityStartingHandler(this));
        mThread.start();
    }

    private class MonitorThread extends Thread {

        ActivityStartingListener mListener;

        public MonitorThread(ActivityStartingListener listener){
            this.mListener = listener;
        }

        @Override
        public void run() {
            // poll the foreground task every 200 ms
            while (!isInterrupted()){
                try {
                    // An interrupt during the sleep throws InterruptedException, which restores
                    // the flag and returns. An interrupt at any other point ends the loop at the
                    // next check.
                    Thread.sleep(200);
                    ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(ACTIVITY_SERVICE);

                    ActivityManager.RunningTaskInfo foregroundTaskInfo = activityManager.getRunningTasks(1).get(0);
                    String foregroundTaskPackageName = foregroundTaskInfo.topActivity.getPackageName();
                    PackageManager pm = getBaseContext().getPackageManager();
                    PackageInfo foregroundAppPackageInfo = null;
                    final String foregroundTaskActivityName = foregroundTaskInfo.topActivity.getShortClassName();
                    try {
                        // On NameNotFoundException the info stays null, so the listener is skipped
                        // for that poll.
                        foregroundAppPackageInfo = pm.getPackageInfo(foregroundTaskPackageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (mListener!=null && foregroundAppPackageInfo!=null)
                        mListener.onActivityStarting(foregroundAppPackageInfo.packageName, foregroundTaskActivityName);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
