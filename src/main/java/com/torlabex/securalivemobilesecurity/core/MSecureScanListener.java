/*
 * Process-wide singleton that receives scan and database-update events, shows scan progress in a
 * notification, and forwards events to whichever screen registered a ScanNotifier or DBNotifier.
 * init must supply a context before the first scan event, because the notification code uses it.
 * onScanStarted creates the notification manager and builder, and onScanProgress and
 * onScanCompleted reuse them, so both depend on a start event arriving first. A found infection
 * both updates MSNotificationManager and opens InfectionWarning in a new task. The scanning,
 * cancel and action fields are plain flags that callers set and read.
 */
package com.torlabex.securalivemobilesecurity.core;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.ikarussecurity.android.databaseupdates.DatabaseUpdateEvent;
import com.ikarussecurity.android.databaseupdates.DatabaseUpdateResult;
import com.ikarussecurity.android.databaseupdates.IkarusDatabaseUpdaterListener;
import com.ikarussecurity.android.malwaredetection.IkarusMalwareDetection;
import com.ikarussecurity.android.malwaredetection.IkarusScanListener;
import com.ikarussecurity.android.malwaredetection.ScanEvent;
import com.ikarussecurity.android.malwaredetection.ScanProgress;
import com.torlabex.securalivemobilesecurity.AntivirusActivity;

public class MSecureScanListener implements IkarusScanListener,
		IkarusDatabaseUpdaterListener {

	/**
	 * Tags the operation in progress. The value is only stored and returned here; no callback
	 * reads it.
	 */
	public enum Actions {
		APPS_SCAN, FULL_SCAN, DB_UPDATE
	}

	public interface ScanNotifier {
		public void onInfectionFound();

		public void onScanUpdate();

		public void onScanCompleted();
	}

	public interface DBNotifier {
		public void onDBUpdate();

		public void onUpdateCompleted();
	}

	private DBNotifier dbNotifier;

	/**
	 * Holds at most one notifier of each kind. Setting a new one replaces the old one, and null
	 * stops forwarding.
	 */
	private ScanNotifier scanNotifier;

	/**
	 * Created lazily by getInstance. After release drops it, the next instance needs init again
	 * before any callback can post a notification.
	 */
	private static MSecureScanListener instance;

	private boolean mScanning = false;

	private boolean mScanCancel = false;

	private Context context;

	private Actions currentScanAction;

	public static MSecureScanListener getInstance() {
		return instance != null ? instance : (instance = new MSecureScanListener());
	}

	private MSecureScanListener() {
	}

	public void init(Context context) {
		this.context = context;
	}

	public boolean isScanning() {
		return mScanning;
	}

	public boolean isScanCancel() {
		return mScanCancel;
	}

	public void setScanCancel(boolean scanCancel) {
		mScanCancel = scanCancel;
	}

	public void setScanning(boolean scanning) {
		mScanning = scanning;
	}

	/**
	 * The count comes from the library's current scan progress, not from the onInfectionFound
	 * calls received here.
	 */
	public int getInfectionCount() {
		return IkarusMalwareDetection.getCurrentScanProgress()
				.getInfectionsFoundDuringThisScan();
	}

	public Actions getCurrentScanAction() {
		return currentScanAction;
	}

	public void setCurrentScanAction(Actions action) {
		this.currentScanAction = action;
	}

	public void setScanNotifier(ScanNotifier notifier) {
		this.scanNotifier = notifier;
	}

	public void setDBNotifier(DBNotifier notifier) {
		this.dbNotifier = notifier;
	}

	@Override
	public void onScanStarted(ScanEvent event) {
		this.mScanning = true;
		showNotification();
	}

	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;
	/**
	 * Scan-progress notification id, kept apart from MSNotificationManager's persistent id 2.
	 */
	int id = 1;

	private void showNotification() {
		mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle("Scanning files...")
				.setContentText("Scanning in progress")
				.setSmallIcon(android.R.drawable.ic_popup_sync);

		Intent resultIntent = new Intent(context, AntivirusActivity.class);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(AntivirusActivity.class);

		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(
						0,
						PendingIntent.FLAG_UPDATE_CURRENT
				);
		mBuilder.setContentIntent(resultPendingIntent);
		// Starts as a determinate bar at 0 of 100. Later updates send an integer percentage.
		mBuilder.setProgress(100, 0, false);
		mNotifyManager.notify(id, mBuilder.build());
	}

	@Override
	public void onScanCompleted(ScanEvent event) {
		this.mScanning = false;
		// Removes only the progress notification; the persistent one stays.
		mNotifyManager.cancel(id);
		if (scanNotifier != null) {
			scanNotifier.onScanCompleted();
		}
	}

	@Override
	public void onScanProgress(ScanEvent event) {
		ScanProgress progress = IkarusMalwareDetection.getCurrentScanProgress();
		// The percentage is integer arithmetic with the multiplication done first. For 37 of 120
		// scanned, 3700/120 gives 30, whereas 37/120 would truncate to 0.
		mBuilder.setProgress(100, progress.getScannedCount()*100/progress.getMax(), false);
		mNotifyManager.notify(id, mBuilder.build());
		if (scanNotifier != null) {
			scanNotifier.onScanUpdate();
		}
	}

	@Override
	public void onInfectionFound(ScanEvent event) {
		if (scanNotifier != null) {
			scanNotifier.onInfectionFound();
		}
		// The persistent notification is updated before the warning screen opens. NEW_TASK is
		// required because the stored context is the Application, not an activity.
		MSNotificationManager.onInfectionFound(context);
		Intent i = new Intent(context, InfectionWarning.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * No action is taken on removal or ignore-list changes, since InfectionWarning refreshes its
	 * own list after each button press.
	 */
	@Override
	public void onInfectionRemoved(ScanEvent event) {

	}

	@Override
	public void onIgnoreListModified(ScanEvent event) {

	}

	@Override
	public void onDatabaseUpdateCompleted(DatabaseUpdateResult result,
			DatabaseUpdateEvent event) {
		if (dbNotifier != null) {
			dbNotifier.onUpdateCompleted();
		}
	}

	@Override
	public void onDatabaseUpdateProgress(DatabaseUpdateEvent event) {
		if (dbNotifier != null) {
			dbNotifier.onDBUpdate();
		}
	}

	@Override
	public void onDatabaseUpdateStarted(DatabaseUpdateEvent event) {

	}

	/**
	 * Only the static reference is dropped. The old object stays registered with the library, and
	 * its notifiers are kept.
	 */
	public void release() {
		instance = null;
	}

}
