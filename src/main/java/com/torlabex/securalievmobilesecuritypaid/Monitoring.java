/*
 * Mirrors the app-monitoring and external-storage-monitoring switches of the malware detector in
 * two checkboxes. Both boxes share one change handler, which tells them apart by view id and
 * applies a change only when a database is present; otherwise it shows a dialog and forces the box
 * back off.
 */
package com.torlabex.securalievmobilesecuritypaid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ikarussecurity.android.malwaredetection.IkarusMalwareDetection;
import com.torlabex.securalievmobilesecuritypaid.utils.Utils;

public class Monitoring extends Activity implements CompoundButton.OnCheckedChangeListener {

	private CheckBox mAppsMonitoring;
	private CheckBox mFilesMonitoring;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitoring);
		mAppsMonitoring = (CheckBox) findViewById(R.id.apps_monitoring);
		mFilesMonitoring = (CheckBox) findViewById(R.id.files_monitoring);

		// Listeners are attached before the initial setChecked calls, so a box whose stored state
		// is on fires onCheckedChanged at once and re-applies that state, or, with no database,
		// shows the dialog.
		mAppsMonitoring.setOnCheckedChangeListener(this);
		mFilesMonitoring.setOnCheckedChangeListener(this);
		mAppsMonitoring.setChecked(IkarusMalwareDetection.isAppMonitoringEnabled());
		mFilesMonitoring.setChecked(IkarusMalwareDetection.isExternalStorageMonitoringEnabled());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(IkarusMalwareDetection.hasDatabase()) {
			switch(buttonView.getId()) {
			case R.id.apps_monitoring:
				IkarusMalwareDetection.enableAppMonitoring(isChecked);
				break;
			case R.id.files_monitoring:
				IkarusMalwareDetection.enableExternalStorageMonitoring(isChecked);
				break;
			}
		}
		else {
			Utils.showNeutralDialog(this, "Download a database first!");
			buttonView.setChecked(false);
		}
	}
}
