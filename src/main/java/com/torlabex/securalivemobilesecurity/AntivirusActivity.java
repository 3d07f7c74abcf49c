/*
 * Runs full or app-only malware scans through IkarusMalwareDetection and shows their progress.
 * Scan state lives in the MSecureScanListener singleton, which this activity registers with as
 * notifier and which also listens to database updates; it calls back onScanUpdate and
 * onScanCompleted. Both scan buttons share onScanClicked: with no scan running and a database
 * present it starts one and relabels the pressed button Cancel, and a press while a scan runs
 * cancels it. Last-scan dates come from MSecureDBHelper and change only when a scan completes
 * without cancellation. A partial wake lock is taken at scan start and released on completion or
 * destroy.
 */
package com.torlabex.securalivemobilesecurity;

import android.app.Activity;
import android.content.Context;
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
import com.torlabex.securalivemobilesecurity.database.MSecureDBHelper;
import com.torlabex.securalivemobilesecurity.utils.DateUtils;
import com.torlabex.securalivemobilesecurity.utils.Utils;

public class AntivirusActivity extends Activity implements MSecureScanListener.ScanNotifier {
	
	public static final String P_ID = "dllupdatemsecure_android";

	private MSecureDBHelper DBHelper;
	private MSecureScanListener scanListener;

	private TextView mScannedCount, mInfectionsFound;
	private ProgressBar mScanProgressBar;
	/**
	 * Replaced on each startScan; released in onScanCompleted or onDestroy if still held.
	 */
	private PowerManager.WakeLock wakeLock;

	private static final String TAG = AntivirusActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.antivirus);
		
		DBHelper = new MSecureDBHelper(AntivirusActivity.this);
		// Shared instance, so a scan started by an earlier instance of this screen is still seen
		// through isScanning.
		scanListener = MSecureScanListener.getInstance();
		scanListener.setScanNotifier(this);
		updateLastActionsInfo();

		IkarusDatabaseUpdater.registerListener(scanListener);

		mScanProgressBar = (ProgressBar) findViewById(R.id.scanProgress);
		mScanProgressBar.setMax(100);
		mScannedCount = (TextView) findViewById(R.id.scanned_count);
		mInfectionsFound = (TextView) findViewById(R.id.infections_count);
		

		// Reopening during a scan shows its progress views and enables both buttons; onResume then
		// grays out the one not tied to the current action.
		if (scanListener.isScanning()) {
			setCurrentScanProgressVisibility(true);
			setEnabled();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		checkForRunningScans();
		// SCAN_NOW starts a full scan on arrival unless one is already running; it is used once,
		// so a later resume starts no scan.
		if (getIntent().hasExtra("SCAN_NOW")) {
			getIntent().removeExtra("SCAN_NOW");
			if (!scanListener.isScanning()) {
				// Acts as a press of the scan-all button, so SCAN_NOW always requests a full scan.
				onScanClicked(findViewById(R.id.scanAll));
				setCancelButton();
			}
		}
		if (scanListener.isScanning()) {
			setCancelButton();
		}
	}

	private void checkForRunningScans() {
		ScanProgress progress = IkarusMalwareDetection.getCurrentScanProgress();
		// Null means no scan progress is available, and the views are left as they were.
		if (progress != null) {
			Log.i("SDK Test", progress.getScannedCount() + " / " + progress.getMax() + ": " + progress.getFilePath().getAbsolutePath());

			((TextView) findViewById(R.id.scanData)).setText(progress.getFilePath().getAbsolutePath());
			// Integer percentage, e.g. 37 of 250 files gives 3700 / 250 = 14.
			mScanProgressBar.setProgress(progress.getScannedCount() * 100 / progress.getMax());
			updateScanCount(progress.getScannedCount());
			updateInfectionsCount(scanListener.getInfectionCount());
		}
	}

	private void setCurrentScanProgressVisibility(Boolean state) {
		// GONE removes the views from the layout instead of only hiding them.
		int val = state ? View.VISIBLE : View.GONE;
		findViewById(R.id.scanData).setVisibility(val);
		findViewById(R.id.scanning).setVisibility(val);
		mScannedCount.setVisibility(val);
		mInfectionsFound.setVisibility(val);
		mScanProgressBar.setVisibility(val);
	}

	private void updateScanCount(int scannedCount) {
		// The count is passed as a String, so the resource's placeholder must accept a string
		// argument.
		mScannedCount.setText(String.format(getString(R.string.scanned_count), String.valueOf(scannedCount)));
	}

	private void updateInfectionsCount(int infectionsCount) {
		mInfectionsFound.setText(String.format(getString(R.string.scanned_infections), String.valueOf(infectionsCount)));
	}

	private void updateLastActionsInfo() {
		((TextView) findViewById(R.id.last_scanned_all)).setText(DBHelper.getLastScanDate(ScanScope.FULL));
		((TextView) findViewById(R.id.last_scanned_apps)).setText(DBHelper.getLastScanDate(ScanScope.APP_ONLY));
	}

	/**
	 * Stores the current time for this action, then rereads both dates so the labels show it.
	 */
	private void updateLastActionsDate(MSecureScanListener.Actions action) {
		DBHelper.setLastActionDate(action, DateUtils.getCurrentDateMillis());

		updateLastActionsInfo();
	}

	/**
	 * Re-enables both scan buttons and restores the white text that was grayed when a scan began.
	 */
	private void setEnabled() {
		findViewById(R.id.scanAll).setEnabled(true);
		((Button) findViewById(R.id.scanAll)).setTextColor(Color.parseColor("white"));
		findViewById(R.id.scanApps).setEnabled(true);
		((Button) findViewById(R.id.scanApps)).setTextColor(Color.parseColor("white"));
	}
	
	/**
	 * With no malware database installed it shows a dialog and returns false, so no scan starts.
	 */
	private boolean hasDatabase() {
		if (!IkarusMalwareDetection.hasDatabase()) {
			Utils.showNeutralDialog(this, "Download a database first!");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Takes the pressed scan button as view; its id picks the scope, and it is cast to Button to
	 * show Cancel.
	 */
	public void onScanClicked(View view) {
		
		if (hasDatabase() && !scanListener.isScanning()) {
			switch (view.getId()) {
			case R.id.scanAll:
				startScan(ScanScope.FULL);
				findViewById(R.id.scanApps).setEnabled(false);
				((Button) findViewById(R.id.scanApps)).setTextColor(Color.parseColor("gray"));
				// The action stored here decides which button setCancelButton relabels and which
				// date onScanCompleted updates.
				scanListener.setCurrentScanAction(MSecureScanListener.Actions.FULL_SCAN);
				break;
			case R.id.scanApps:
				startScan(ScanScope.APP_ONLY);
				((Button) findViewById(R.id.scanAll)).setTextColor(Color.parseColor("gray"));
				findViewById(R.id.scanAll).setEnabled(false);
				scanListener.setCurrentScanAction(MSecureScanListener.Actions.APPS_SCAN);
				break;
			}

			((Button) view).setText(R.string.cancel);
			// Cleared so that completion of this scan records its last-scan date.
			scanListener.setScanCancel(false);
			updateInfectionsCount(0);
			updateScanCount(0);
			setCurrentScanProgressVisibility(true);
		}
		// Runs after the start branch as well; it cancels whenever the listener reports a scan
		// running, which is how a press during a scan acts as Cancel.
		cancelCheck();
	}

	/**
	 * Starts an antivirus scan with the given ScanScope while holding a
	 * partial wake lock.
	 * 
	 * @param scanScope
	 */
	private void startScan(ScanScope scanScope) {
		// A partial lock keeps the CPU running while the screen is off, so the scan continues.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		wakeLock.acquire();
		IkarusMalwareDetection.startScan(scanScope);
	}

	/**
	 * Any action other than APPS_SCAN is treated as a full scan here.
	 */
	private void setCancelButton() {
		if (scanListener.getCurrentScanAction() == MSecureScanListener.Actions.APPS_SCAN) {
			((Button) findViewById(R.id.scanAll)).setTextColor(Color.parseColor("gray"));
			findViewById(R.id.scanAll).setEnabled(false);
			((Button) findViewById(R.id.scanApps)).setText(R.string.cancel);
		} else {
			((Button) findViewById(R.id.scanApps)).setTextColor(Color.parseColor("gray"));
			findViewById(R.id.scanApps).setEnabled(false);
			((Button) findViewById(R.id.scanAll)).setText(R.string.cancel);
		}
	}


	@Override
	public void onBackPressed() {
		// Back always opens the main activity and ends this one.
		startActivity(new Intent(AntivirusActivity.this, MSecureActivity.class));
		finish();
	}

	private void cancelCheck() {
		if (scanListener.isScanning()) {
			setCurrentScanProgressVisibility(false);
			((Button) findViewById(R.id.scanAll)).setText(R.string.scan_all);
			((Button) findViewById(R.id.scanApps)).setText(R.string.scan_apps);
			// UI is reset first, then the SDK scan is cancelled; setScanCancel(true) keeps the
			// cancelled scan's completion from recording a date.
			IkarusMalwareDetection.cancelScan();
			setEnabled();
			scanListener.setScanning(false);
			scanListener.setScanCancel(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the lock if the activity is destroyed mid-scan.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	public void onInfectionFound() {

	}

	@Override
	public void onScanUpdate() {
		checkForRunningScans();
	}

	@Override
	public void onScanCompleted() {
		// The scan may have been started by another instance of this activity
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		((Button) findViewById(R.id.scanAll)).setText(R.string.scan_all);
		((Button) findViewById(R.id.scanApps)).setText(R.string.scan_apps);
		// Refreshes the counts from any remaining progress before the views are hidden.
		checkForRunningScans();
		setEnabled();
		setCurrentScanProgressVisibility(false);
		// Only scans that were not cancelled update their date, using the action stored at scan
		// start.
		if(!scanListener.isScanCancel()){
			updateLastActionsDate(scanListener.getCurrentScanAction());
		}

	}

}
