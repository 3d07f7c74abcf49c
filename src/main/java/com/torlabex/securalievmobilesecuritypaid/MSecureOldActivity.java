/*
 * Runs a detection-database update and a full device scan from one screen, and lets one checkbox
 * switch app monitoring, external-storage monitoring and web filtering on or off together. The
 * activity registers itself with both the updater and the scanner in onCreate and unregisters in
 * onDestroy, so update and scan callbacks arrive here while it exists. Update callbacks write byte
 * counts and the result into a text view and toggle the update button. Scan state is not taken
 * from event arguments; checkForRunningScans reads the scanner's current progress, both at
 * creation and on each progress event.
 */
package com.torlabex.securalievmobilesecuritypaid;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ikarussecurity.android.databaseupdates.DatabaseUpdateEvent;
import com.ikarussecurity.android.databaseupdates.DatabaseUpdateResult;
import com.ikarussecurity.android.databaseupdates.IkarusDatabaseUpdater;
import com.ikarussecurity.android.databaseupdates.IkarusDatabaseUpdaterListener;
import com.ikarussecurity.android.malwaredetection.IkarusMalwareDetection;
import com.ikarussecurity.android.malwaredetection.IkarusScanListener;
import com.ikarussecurity.android.malwaredetection.ScanEvent;
import com.ikarussecurity.android.malwaredetection.ScanProgress;
import com.ikarussecurity.android.malwaredetection.ScanScope;
import com.ikarussecurity.android.malwaredetection.WebFilteringMode;

public class MSecureOldActivity extends Activity implements IkarusDatabaseUpdaterListener, IkarusScanListener {

	/**
	 * Product identifier used when requesting database updates.
	 */
	private static final String UPDATE_PRODUCT_IDENTIFIER = "dllupdatemsecure_android";
	
    /**
     * Shows scan progress as a percentage, so its maximum is fixed at 100 in onCreate.
     */
    private ProgressBar mProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		IkarusDatabaseUpdater.registerListener(this);
		
		IkarusMalwareDetection.registerScanListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.scanProgress);
		mProgressBar.setMax(100);
		
		// Must come after mProgressBar is assigned, because it writes to the bar; it picks up a
		// scan already running when the screen opens.
		checkForRunningScans();
		
		CheckBox systemProtectionCheckBox = (CheckBox)findViewById(R.id.checkBoxSystemProtection);
		systemProtectionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isEnabled) {
				// All three features need a downloaded database; without one the box is unchecked
				// again and nothing is enabled.
				if(IkarusMalwareDetection.hasDatabase()) {
					IkarusMalwareDetection.enableAppMonitoring(isEnabled);
					IkarusMalwareDetection.enableExternalStorageMonitoring(isEnabled);
					// Checked maps to MANUAL_BLOCKING, unchecked to DISABLED.
					IkarusMalwareDetection.setWebFilteringMode(isEnabled ? WebFilteringMode.MANUAL_BLOCKING : WebFilteringMode.DISABLED);
					Toast.makeText(MSecureOldActivity.this, isEnabled ? "Protection enabled" : "Protection disabled", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(MSecureOldActivity.this, "Download a database first!", Toast.LENGTH_SHORT).show();
					// the box goes back off, since nothing was enabled
					buttonView.setChecked(false);
				}
				
			}
		});
	}
	
	private void checkForRunningScans(){
		// check if a scan is already running
		ScanProgress currentScanProgress = IkarusMalwareDetection.getCurrentScanProgress();
		// Null means no scan is running, and the views are left as they are.
		if(currentScanProgress != null){
			Log.i("SDK Test", currentScanProgress.getScannedCount() + " / " + currentScanProgress.getMax() + ": " + currentScanProgress.getFilePath().getAbsolutePath());
			((TextView)findViewById(R.id.outputScan)).setText("Scanning : " + currentScanProgress.getFilePath().getAbsolutePath());
			// Multiplying before dividing keeps integer precision: 37 of 200 files gives 3700 /
			// 200 = 18, whereas dividing 37 / 200 first would give 0.
			mProgressBar.setProgress((100*(currentScanProgress.getScannedCount()) / currentScanProgress.getMax()));
		}
	}

	@Override
	protected void onDestroy() {
		// Ends the callbacks registered in onCreate before the activity goes away.
		IkarusDatabaseUpdater.unregisterListener(this);
		IkarusMalwareDetection.unregisterScanListener(this);
		super.onDestroy();
	}

	/* Called when update button is clicked */
	public void onUpdateClicked(View view) {
		// Returns before the update finishes; progress and result arrive through the listener
		// callbacks below.
		IkarusDatabaseUpdater.start(this, UPDATE_PRODUCT_IDENTIFIER, null);
	}
	
	@Override
	public void onDatabaseUpdateCompleted(DatabaseUpdateResult result, DatabaseUpdateEvent eventArgs) {
        // Re-enables the button that onDatabaseUpdateStarted disabled.
        findViewById(R.id.updateButton).setEnabled(true);
        ((TextView)findViewById(R.id.outputUpdate)).setText("Update completed: " + result.toString());
        // Reads the version from the metadata of the database at the default path.
        Log.i("SDK Test", "Database version: " + IkarusDatabaseUpdater.getDatabaseMetaData(IkarusDatabaseUpdater.getDefaultDatabasePath(this)).getVersion());
	}
	
	/**
	 * Shows downloaded bytes over total bytes, read from the updater's current progress rather
	 * than from eventArgs.
	 */
	@Override
	public void onDatabaseUpdateProgress(DatabaseUpdateEvent eventArgs) {
    	((TextView)findViewById(R.id.outputUpdate)).setText(IkarusDatabaseUpdater.getCurrentUpdateProgress().getBytesDownloadSoFar() + " / " + IkarusDatabaseUpdater.getCurrentUpdateProgress().getBytesToBeDownloaded());
	}
	
	@Override
	public void onDatabaseUpdateStarted(DatabaseUpdateEvent eventArgs) {
        // Disabled so no second update can be started from this screen until the completion
        // callback.
        findViewById(R.id.updateButton).setEnabled(false);
		((TextView)findViewById(R.id.outputUpdate)).setText("Updating...");
	}

	public void onScanClicked(View view) {
		if(IkarusMalwareDetection.hasDatabase()) {
			IkarusMalwareDetection.startScan(ScanScope.FULL);

		}
		else {
			Toast.makeText(this, "Download a database first!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Start, infection and ignore-list events need no handling on this screen; these methods exist
	 * to satisfy the listener interface.
	 */
	@Override
	public void onScanStarted(ScanEvent eventArgs) {
	}

	@Override
	public void onScanProgress(ScanEvent eventArgs) {
		// Recomputes the text and percentage from the scanner's current progress.
		checkForRunningScans();
	}

	/**
	 * Only the text changes; the progress bar keeps its last value.
	 */
	@Override
	public void onScanCompleted(ScanEvent eventArgs) {
		((TextView)findViewById(R.id.outputScan)).setText("Scan completed");

	}

	@Override
	public void onInfectionFound(ScanEvent eventArgs) {
	}

	@Override
	public void onInfectionRemoved(ScanEvent eventArgs) {
	}

	@Override
	public void onIgnoreListModified(ScanEvent eventArgs) {
	}
}
