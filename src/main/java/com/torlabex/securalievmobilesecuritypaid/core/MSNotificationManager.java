/*
 * Keeps one ongoing notification under a fixed id and switches it between a protected state that
 * opens LockScreen and a virus-found state that opens InfectionWarning. The static foundViruses
 * flag records the current state: showPersistentNotification defers to the virus variant while it
 * is set, onInfectionFound sets it, and onVirusesRemoved clears it and redraws the normal one.
 * Both variants build their back stack from AntivirusActivity's parent chain. All state lives in
 * static fields, so it lasts only as long as the process.
 */
package com.torlabex.securalievmobilesecuritypaid.core;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.torlabex.securalievmobilesecuritypaid.AntivirusActivity;
import com.torlabex.securalievmobilesecuritypaid.LockScreen;
import com.torlabex.securalievmobilesecuritypaid.R;

public class MSNotificationManager {

	/**
	 * Both variants share this id, so each notify replaces the shown notification instead of
	 * adding another.
	 */
	private final static int NOTIFICATION_PERSISTENT_ID = 0x02;

	private static NotificationManager mNotifyManager;
	private static NotificationCompat.Builder mBuilder;
	private static boolean foundViruses = false;

	@SuppressWarnings("deprecation")
	public static void showPersistentNotification(Context context) {
		// While the flag is set, a request for the normal notification redraws the virus warning
		// instead.
		if (foundViruses) {
			onInfectionFound(context);
		} else {
			mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setContentTitle("Protected by Shieldware")
			.setContentText("Tap here to start work")
			.setSmallIcon(R.drawable.app_icon)
			.setOngoing(true);
			Intent resultIntent = new Intent(context, LockScreen.class);
			resultIntent.putExtra("notification", true);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(AntivirusActivity.class);
			stackBuilder.addNextIntent(resultIntent);
			// FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take the new extras
			// instead of keeping the old ones.
			PendingIntent resultPendingIntent =
					stackBuilder.getPendingIntent(
							0,
							PendingIntent.FLAG_UPDATE_CURRENT
							);
			mBuilder.setContentIntent(resultPendingIntent);
			mNotifyManager.notify(NOTIFICATION_PERSISTENT_ID, mBuilder.build());
		}
	}

	@SuppressWarnings("deprecation")
	public static void onInfectionFound(Context context) {
		// Set first, so any later showPersistentNotification call keeps the warning until
		// onVirusesRemoved clears it.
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

	public static void onVirusesRemoved(Context context) {
		foundViruses = false;
		// Clearing the flag first is what lets this call draw the normal notification.
		showPersistentNotification(context);
	}
}
