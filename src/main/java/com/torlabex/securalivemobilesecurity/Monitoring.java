/*
 * Settings screen whose two checkboxes mirror the library's app monitoring and external-storage
 * monitoring. Each change is passed straight to the library when a signature database exists;
 * otherwise a dialog appears and the box is forced back off.
 */
package com.torlabex.securalivemobilesecurity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ikarussecurity.android.malwaredetection.IkarusMalwareDetection;
import com.torlabex.securalivemobilesecurity.utils.Utils;

public class Monitoring extends Activity implements CompoundButton.OnCheckedChangeListener {

	private CheckBox mAppsMonitoring;
	private CheckBox mFilesMonitoring;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitoring);

		mAppsMonitoring = (CheckBox) findViewById(R.id.apps_monitoring);
		mFilesMonitoring = (CheckBox) findViewById(R.id.files_monitoring);

		// Listeners are attached before the boxes are set from library state, so a box whose state
		// changes here fires onCheckedChanged, which re-applies the same value or, without a
		// database, unchecks it.
		mAppsMonitoring.setOnCheckedChangeListener(this);
		mFilesMonitoring.setOnCheckedChangeListener(this);

		mAppsMonitoring.setChecked(IkarusMalwareDetection.isAppMonitoringEnabled());
		mFilesMonitoring.setChecked(IkarusMalwareDetection.isExternalStorageMonitoringEnabled());
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (IkarusMalwareDetection.hasDatabase()) {
			switch (buttonView.getId()) {
			case R.id.apps_monitoring:
				IkarusMalwareDetection.enableAppMonitoring(isChecked);
				break;
			case R.id.files_monitoring:
				IkarusMalwareDetection.enableExternalStorageMonitoring(isChecked);
				break;
			default:
				break;
			}
		} else {
			Utils.showNeutralDialog(this, "Download a database first!");
			// Forcing the box off keeps it from showing a setting that was not applied.
			buttonView.setChecked(false);
		}
	}
}
