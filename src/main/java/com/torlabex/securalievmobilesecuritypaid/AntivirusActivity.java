/*
 * Runs the malware scan screen: its buttons start a full or apps-only scan through
 * IkarusMalwareDetection, and the shared MSecureScanListener reports progress back through the
 * ScanNotifier callbacks this activity registers in onCreate. Scan state (running, cancelled,
 * which action) lives in that listener rather than in the activity, so a new instance can pick up
 * a scan an earlier one started and restore the progress views and button states in onCreate and
 * onResume. A partial wake lock is taken for each scan and released on completion or destroy. Only
 * completed, uncancelled scans record their date, which the last-scan labels read back from
 * MSecureDBHelper.
 */
package com.torlabex.securalievmobilesecuritypaid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ikarussecurity.android.databaseupdates.IkarusDatabaseUpdater;
import com.ikarussecurity.android.malwaredetection.IkarusMalwareDetection;
import com.ikarussecurity.android.malwaredetection.ScanProgress;
import com.ikarussecurity.android.malwaredetection.ScanScope;
import com.torlabex.securalivemobilesecurity.core.MSecureScanListener;
import com.torlabex.securalievmobilesecuritypaid.database.MSecureDBHelper;
import com.torlabex.securalievmobilesecuritypaid.utils.DateUtils;
import com.torlabex.securalievmobilesecuritypaid.utils.Utils;

public class AntivirusActivity extends Activity implements MSecureScanListener.ScanNotifier {
	private static final String TAG = "AntivirusActivity";
	public static final String P_ID = "dllupdatemsecure_android";
	/**
	 * Held from startScan until onScanCompleted or onDestroy, so the CPU keeps running while the
	 * screen is off.
	 */
	private PowerManager.WakeLock wakeLock;

	private MSecureScanListener scanListener;
	private TextView mInfectionsFound;
	private TextView mScannedCount;
	private ProgressBar mScanProgressBar;
	private MSecureDBHelper DBHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.antivirus);
		DBHelper = new MSecureDBHelper(this);
		// observers and action listeners
		scanListener = MSecureScanListener.getInstance();
		// The listener is shared, so registering here sends its callbacks to this instance.
		scanListener.setScanNotifier(this);


		updateLastActionsInfo();

		IkarusDatabaseUpdater.registerListener(scanListener);

		mScanProgressBar = (ProgressBar) findViewById(R.id.scanProgress);
		// The maximum is 100 because progress is set as a percentage, not as a file count.
		mScanProgressBar.setMax(100);
		mScannedCount = (TextView) findViewById(R.id.scanned_count);
		mInfectionsFound = (TextView) findViewById(R.id.infections_count);

		// check for currently running scans
		if (scanListener.isScanning()) {
			setCurrentScanProgressVisibility(true);
			setEnabled();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkForRunningScans();
		// start a full scan right away if the caller asked for it; the extra is used once, so a
		// later resume starts no scan
		if (getIntent().hasExtra("SCAN_NOW")
				&& !scanListener.isScanning()) {
			getIntent().removeExtra("SCAN_NOW");
			onScanClicked(findViewById(R.id.scanAll));
			setCancelButton();
		}
		if (scanListener.isScanning()) {
			setCancelButton();
		}
	}

	/**
	 * Reads the SDK's current progress and copies it into the views; a null progress means no scan
	 * is reported, and the views are left as they are. Called on resume and on every scan update.
	 */
	private void checkForRunningScans() {
		ScanProgress progress = IkarusMalwareDetection.getCurrentScanProgress();
		if (progress != null) {
			Log.i("SDK Test", progress.getScannedCount() + " / "
					+ progress.getMax() + ": "
					+ progress.getFilePath().getAbsolutePath());

			((TextView) findViewById(R.id.scanData)).setText(progress.getFilePath()
					.getAbsolutePath());

			// Integer percentage: 25 of 200 files gives 2500 / 200 = 12. Multiplying first keeps
			// the fraction, since 25 / 200 alone truncates to 0.
			mScanProgressBar.setProgress(progress.getScannedCount() * 100
					/ progress.getMax());

			updateScanCount(progress.getScannedCount());
			updateInfectionsCount(scanListener.getInfectionCount());
		}
	}

	/**
	 * Shows or hides every progress view together; GONE also frees their layout space.
	 */
	private void setCurrentScanProgressVisibility(Boolean state) {
		int visibility = state ? View.VISIBLE : View.GONE;
		findViewById(R.id.scanData).setVisibility(visibility);
		findViewById(R.id.scanning).setVisibility(visibility);
		mScannedCount.setVisibility(visibility);
		mInfectionsFound.setVisibility(visibility);
		mScanProgressBar.setVisibility(visibility);
	}

	private void updateScanCount(int count) {
		mScannedCount.setText(String.format(getString(R.string.scanned_count),
				String.valueOf(count)));
	}

	private void updateInfectionsCount(int count) {
		mInfectionsFound.setText(String.format(
				getString(R.string.scanned_infections), String.valueOf(count)));
	}

	/**
	 * Fills both last-scan labels from the database, one per scope.
	 */
	private void updateLastActionsInfo() {
		((TextView) findViewById(R.id.last_scanned_all)).setText(DBHelper
				.getLastScanDate(ScanScope.FULL));
		((TextView) findViewById(R.id.last_scanned_apps)).setText(DBHelper
				.getLastScanDate(ScanScope.APP_ONLY));
	}

	/**
	 * Stores the current time as the date of the finished action, then refreshes the labels so
	 * they show it.
	 */
	private void updateLastActionsDate(MSecureScanListener.Actions action) {
		DBHelper.setLastActionDate(action, DateUtils.getCurrentDateMillis());
		updateLastActionsInfo();
	}

	/**
	 * Re-enables both scan buttons and restores white text, undoing the grayed-out state set while
	 * a scan runs.
	 */
	private void setEnabled() {

		findViewById(R.id.scanAll).setEnabled(true);
		((Button) findViewById(R.id.scanAll)).setTextColor(Color.parseColor("white"));

		findViewById(R.id.scanApps).setEnabled(true);
		((Button) findViewById(R.id.scanApps)).setTextColor(Color.parseColor("white"));

	}

	/**
	 * Guards scanning: without a malware database a dialog is shown and no scan starts.
	 */
	private boolean hasDatabase() {
		if (!IkarusMalwareDetection.hasDatabase()) {
			Utils.showNeutralDialog(this, "Download a database first!");
			return false;
		}
		return true;
	}

	/**
	 * Acts as both start and cancel. With a database and no running scan, it starts the scope of
	 * the clicked button, grays the other button and turns the clicked one into Cancel. A click
	 * while a scan runs skips that branch, and cancelCheck stops the scan. Also called from
	 * onResume for SCAN_NOW.
	 */
	public void onScanClicked(View v) {
		if (hasDatabase() && !scanListener.isScanning()) {
			switch (v.getId()) {
			case R.id.scanAll:
				startScan(ScanScope.FULL);
				findViewById(R.id.scanApps).setEnabled(false);
				((Button) findViewById(R.id.scanApps)).setTextColor(Color.parseColor("gray"));

				scanListener.setCurrentScanAction(MSecureScanListener.Actions.FULL_SCAN);
				break;
			case R.id.scanApps:

				startScan(ScanScope.APP_ONLY);
				((Button) findViewById(R.id.scanAll)).setTextColor(Color.parseColor("gray"));

				findViewById(R.id.scanAll).setEnabled(false);
				scanListener.setCurrentScanAction(MSecureScanListener.Actions.APPS_SCAN);
				break;
			default:
				break;
			}

			((Button) v).setText(R.string.cancel);
			// Clears the cancel flag so onScanCompleted will record this scan's date.
			scanListener.setScanCancel(false);
			updateInfectionsCount(0);
			updateScanCount(0);
			setCurrentScanProgressVisibility(true);
		}
		cancelCheck();
	}

	/**
	 * A new partial wake lock is acquired for each scan, before the scan starts.
	 */
	private void startScan(ScanScope scope) {
		wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		wakeLock.acquire();

		IkarusMalwareDetection.startScan(scope);
	}

	/**
	 * Restores the Cancel label and grays the other button when the activity is recreated
	 * mid-scan, using the stored scan action to tell which button started the scan.
	 */
	private void setCancelButton() {
		if (scanListener.getCurrentScanAction() == MSecureScanListener.Actions.APPS_SCAN) {
			((Button)findViewById(R.id.scanAll)).setTextColor(Color.parseColor("gray"));
			findViewById(R.id.scanAll).setEnabled(false);
			((Button) findViewById(R.id.scanApps)).setText(R.string.cancel);
		}else{
			((Button)findViewById(R.id.scanApps)).setTextColor(Color.parseColor("gray"));
			findViewById(R.id.scanApps).setEnabled(false);
			((Button) findViewById(R.id.scanAll)).setText(R.string.cancel);
		}
	}

	/**
	 * Goes to the main menu explicitly instead of popping the back stack, which may not hold it,
	 * for example when the lock screen opened this screen with a cleared task.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MSecureActivity.class));
		finish();
	}

	/**
	 * Cancels a running scan, resets both buttons and hides the progress views; setting the cancel
	 * flag keeps onScanCompleted from recording a date.
	 */
	private void cancelCheck() {
		if (scanListener.isScanning()) {
			setCurrentScanProgressVisibility(false);
			((Button) findViewById(R.id.scanAll)).setText(R.string.scan_all);
			((Button) findViewById(R.id.scanApps)).setText(R.string.scan_apps);
			IkarusMalwareDetection.cancelScan();
			setEnabled();
			scanListener.setScanning(false);
			scanListener.setScanCancel(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the lock if the activity goes away before the scan completes.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * Each progress callback re-reads the SDK progress, which also refreshes the infection count,
	 * so onInfectionFound has nothing to do.
	 */
	@Override
	public void onScanUpdate() {
		checkForRunningScans();
	}

	@Override
	public void onInfectionFound() {

	}

	@Override
	public void onScanCompleted() {
		// the scan may have been started by an earlier instance of this activity
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		((Button) findViewById(R.id.scanAll)).setText(R.string.scan_all);
		((Button) findViewById(R.id.scanApps)).setText(R.string.scan_apps);
		checkForRunningScans();
		setEnabled();
		setCurrentScanProgressVisibility(false);
		// Cancelled scans leave the last-scan dates unchanged.
		if (!scanListener.isScanCancel()) {
			updateLastActionsDate(scanListener.getCurrentScanAction());
		}

	}
}
