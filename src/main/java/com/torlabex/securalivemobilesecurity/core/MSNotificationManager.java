/*
 * Static holder for one ongoing notification, which shows either a normal state that opens
 * LockScreen or a virus-found state that opens InfectionWarning. Both states post under
 * NOTIFICATION_PERSISTENT_ID, so each call replaces the previous notification instead of adding
 * another. The static foundViruses flag decides which state showPersistentNotification posts.
 * onInfectionFound sets it, onVirusesRemoved clears it, and it resets whenever the process
 * restarts.
 */
package com.torlabex.securalivemobilesecurity.core;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.torlabex.securalivemobilesecurity.AntivirusActivity;
import com.torlabex.securalivemobilesecurity.LockScreen;
import com.torlabex.securalivemobilesecurity.R;

public class MSNotificationManager {
    /**
     * This id is distinct from id 1, which MSecureScanListener uses for scan progress, so both
     * notifications can be shown together.
     */
    private static final int NOTIFICATION_PERSISTENT_ID = 2;

    private static NotificationManager mNotifyManager;
    private static NotificationCompat.Builder mBuilder;
    private static boolean foundViruses = false;


    public static void showPersistentNotification(Context context) {
        // While viruses are flagged, the virus-found state is re-posted instead, so the normal
        // state cannot overwrite it.
        if (foundViruses) {
            onInfectionFound(context);
        }
        else {
            mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setContentTitle("Protected by TorlaBex")
                    .setContentText("Tap here to start work")
                    .setSmallIcon(R.drawable.app_icon)
                    .setOngoing(true);

            Intent resultIntent = new Intent(context, LockScreen.class);
            resultIntent.putExtra("notification", true);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Places the manifest-declared parent chain of AntivirusActivity beneath the target
            // intent, which gives the opened screen a back stack.
            stackBuilder.addParentStack(AntivirusActivity.class);

            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            mNotifyManager.notify(NOTIFICATION_PERSISTENT_ID, mBuilder.build());
        }
    }

    public static void onInfectionFound(Context context) {
        // The flag is set before posting, so later showPersistentNotification calls keep this
        // state until onVirusesRemoved runs.
        foundViruses = true;
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle("Virus found!")
                .setContentText("Tap here remove viruses")
                .setSmallIcon(R.drawable.app_icon)
                .setOngoing(true);

        Intent resultIntent = new Intent(context, InfectionWarning.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(AntivirusActivity.class);

        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        mNotifyManager.notify(NOTIFICATION_PERSISTENT_ID, mBuilder.build());
    }

    /**
     * InfectionWarning calls this when its list becomes empty. Clearing the flag first makes the
     * delegated call post the normal state.
     */
    public static void onVirusesRemoved(Context context) {
        foundViruses = false;
        showPersistentNotification(context);
    }
}
