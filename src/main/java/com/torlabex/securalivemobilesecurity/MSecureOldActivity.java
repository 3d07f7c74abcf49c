/*
 * Older single-screen front end to the scanning library: it starts signature database updates and
 * full scans, shows their progress, and toggles real-time protection from one checkbox. The
 * activity registers itself as update and scan listener in onCreate and unregisters in onDestroy,
 * so library callbacks reach it only while it lives. Those callbacks write status into the output
 * text views and the progress bar. checkForRunningScans is shared by onCreate, to pick up a scan
 * already running when the screen opens, and by onScanProgress.
 */
package com.torlabex.securalivemobilesecurity;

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
	 * Product identifier passed to the updater on each start.
	 */
	private static final String UPDATE_PRODUCT_IDENTIFIER = "dllupdatemsecure_android";
	private ProgressBar mProgressBar;

	/**
	 * Does nothing when the library reports no current progress, that is when no scan is running.
	 */
	private void checkForRunningScans() {
		ScanProgress progress = IkarusMalwareDetection.getCurrentScanProgress();
		if (progress != null) {
			Log.i("SDK Test", progress.getScannedCount() + " / " + progress.getMax() + ": "
					+ progress.getFilePath().getAbsolutePath());
			((TextView) findViewById(R.id.outputScan)).setText("Scanning : " + progress.getFilePath().getAbsolutePath());
			// Progress is shown as a whole percentage with integer division, e.g. 25 of 200 files
			// gives 2500 / 200 = 12.
			mProgressBar.setProgress((progress.getScannedCount() * 100) / progress.getMax());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		IkarusDatabaseUpdater.registerListener(this);
		IkarusMalwareDetection.registerScanListener(this);

		mProgressBar = (ProgressBar) findViewById(R.id.scanProgress);
		// A maximum of 100 lets setProgress take the percentage directly.
		mProgressBar.setMax(100);

		checkForRunningScans();

		CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxSystemProtection);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking turns on app monitoring, external storage monitoring and manual web
				// blocking together; unchecking turns all three off.
				if (IkarusMalwareDetection.hasDatabase()) {
					IkarusMalwareDetection.enableAppMonitoring(isChecked);
					IkarusMalwareDetection.enableExternalStorageMonitoring(isChecked);
					IkarusMalwareDetection.setWebFilteringMode(isChecked ? WebFilteringMode.MANUAL_BLOCKING
							: WebFilteringMode.DISABLED);

					Toast.makeText(MSecureOldActivity.this, isChecked ? "Protection enabled" : "Protection disabled",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MSecureOldActivity.this, "Download a database first!", Toast.LENGTH_SHORT).show();
					// the box goes back off, since nothing was enabled
					buttonView.setChecked(false);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Listeners are removed before super.onDestroy so the library stops calling into a
		// destroyed activity.
		IkarusDatabaseUpdater.unregisterListener(this);
		IkarusMalwareDetection.unregisterScanListener(this);
		super.onDestroy();
	}

	public void onUpdateClicked(View v) {
		// Progress and the result arrive later through the onDatabaseUpdate callbacks below.
		IkarusDatabaseUpdater.start(this, UPDATE_PRODUCT_IDENTIFIER, null);
	}

	@Override
	public void onDatabaseUpdateCompleted(DatabaseUpdateResult result, DatabaseUpdateEvent event) {
		// Re-enables the button that onDatabaseUpdateStarted disabled, then logs the version read
		// from the metadata of the database at the default path.
		findViewById(R.id.updateButton).setEnabled(true);
		((TextView) findViewById(R.id.outputUpdate)).setText("Update completed: " + result.toString());
		Log.i("SDK Test", "Database version: "
				+ IkarusDatabaseUpdater.getDatabaseMetaData(IkarusDatabaseUpdater.getDefaultDatabasePath(this))
						.getVersion());
	}

	@Override
	public void onDatabaseUpdateProgress(DatabaseUpdateEvent event) {
		((TextView) findViewById(R.id.outputUpdate)).setText(IkarusDatabaseUpdater.getCurrentUpdateProgress()
				.getBytesDownloadSoFar()
				+ " / " + IkarusDatabaseUpdater.getCurrentUpdateProgress().getBytesToBeDownloaded());
	}

	@Override
	public void onDatabaseUpdateStarted(DatabaseUpdateEvent event) {
		// The button stays disabled until the update completes.
		findViewById(R.id.updateButton).setEnabled(false);
		((TextView) findViewById(R.id.outputUpdate)).setText("Updating...");
	}

	public void onScanClicked(View v) {
		if (IkarusMalwareDetection.hasDatabase()) {
			// A full-scope scan; its progress comes back through onScanProgress.
			IkarusMalwareDetection.startScan(ScanScope.FULL);
		} else {
			Toast.makeText(this, "Download a database first!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Required by the listener interface; this screen does not show ignore-list or infection
	 * events.
	 */
	@Override
	public void onIgnoreListModified(ScanEvent event) {
	}

	@Override
	public void onInfectionFound(ScanEvent event) {
	}

	@Override
	public void onInfectionRemoved(ScanEvent event) {
	}

	@Override
	public void onScanCompleted(ScanEvent event) {
		((TextView) findViewById(R.id.outputScan)).setText("Scan completed");
	}

	/**
	 * The progress is reread from the library's current state rather than taken from the event.
	 */
	@Override
	public void onScanProgress(ScanEvent event) {
		checkForRunningScans();
	}

	@Override
	public void onScanStarted(ScanEvent event) {
	}
}
