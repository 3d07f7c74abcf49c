/*
 * Runs malware-database updates and manages the update settings. onUpdateClicked starts
 * IkarusDatabaseUpdater, and progress and completion arrive through the DBNotifier callbacks
 * registered on the shared MSecureScanListener. When the update ends, the progress views are
 * hidden and the current time is stored through MSecureDBHelper as the last update date.
 * Checkboxes save the Wi-Fi-only and statistics flags in Prefs, and the automatic-update box
 * schedules or cancels a ScheduleManager task using the frequency chosen in the spinner.
 */
package com.torlabex.securalivemobilesecurity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ikarussecurity.android.databaseupdates.IkarusDatabaseUpdater;
import com.torlabex.securalivemobilesecurity.core.MSecureScanListener;
import com.torlabex.securalivemobilesecurity.core.ScheduleManager;
import com.torlabex.securalivemobilesecurity.database.MSecureDBHelper;
import com.torlabex.securalivemobilesecurity.utils.DateUtils;
import com.torlabex.securalivemobilesecurity.utils.Prefs;

public class Update extends Activity implements MSecureScanListener.DBNotifier {

	private Spinner mSpinner;
	private ProgressBar mUpdateProgressBar;
	private TextView mUpdateInfo;

	/**
	 * Reads and writes the last-action dates shown in the last_updated label.
	 */
	private MSecureDBHelper DBHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		DBHelper = new MSecureDBHelper(this);
		MSecureScanListener dBListener = MSecureScanListener.getInstance();
		// Registers this activity with the shared listener so onDBUpdate and onUpdateCompleted
		// reach it.
		dBListener.setDBNotifier(this);

		mSpinner = (Spinner) findViewById(R.id.spinner);
		mUpdateProgressBar = (ProgressBar) findViewById(R.id.updateProgress);
		mUpdateProgressBar.setMax(100);
		mUpdateInfo = (TextView) findViewById(R.id.progress_info);
		CheckBox mAutomaticUpdates = (CheckBox) findViewById(R.id.enable_scheduled_updates);
		CheckBox mUpdateOnlyViaWiFi = (CheckBox) findViewById(R.id.update_only_wifi);
		CheckBox mSendStats = (CheckBox) findViewById(R.id.send_stats);

		// The states are restored before the listeners are attached, so restoring does not
		// reschedule tasks or rewrite prefs. The id UPDATE_INTENT_ID must be identical in the check,
		// schedule and cancel calls for all three to refer to the same task.
		mAutomaticUpdates.setChecked(ScheduleManager.isTaskScheduled(this,
				ScheduleManager.UPDATE_INTENT_ID));
		// The pref key is the resource id turned into a number string. Changing the view id
		// therefore changes the key, and the stored value is no longer read.
		mUpdateOnlyViaWiFi.setChecked(Prefs.getBoolean(this,
				String.valueOf(R.id.update_only_wifi),false));
		mSendStats.setChecked(Prefs.getBoolean(this,
				String.valueOf(R.id.send_stats), false));

		mAutomaticUpdates
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// The frequency is whatever spinner item is selected when the box is
							// checked. Changing the spinner later does not reschedule the task
							// until the box is toggled again.
							ScheduleManager.setScheduleTask(Update.this,
									(String) mSpinner.getSelectedItem(),
									ScheduleManager.UPDATE_INTENT_ID);
						} else {
							ScheduleManager.cancelScheduledTask(Update.this,
									ScheduleManager.UPDATE_INTENT_ID);
						}
					}
				});
		mUpdateOnlyViaWiFi
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Prefs.putBoolean(Update.this,
								String.valueOf(R.id.update_only_wifi),isChecked);
					}
				});
		mSendStats.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Prefs.putBoolean(Update.this,
						String.valueOf(R.id.send_stats), isChecked);

			}
		});

		// The entries of frequency_items are the strings that getSelectedItem hands to
		// setScheduleTask.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.frequency_items, R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);

		// Shows the stored last update date as soon as the screen opens.
		updateLastActionsInfo();
	}

	private void updateLastActionsInfo() {
		((TextView) findViewById(R.id.last_updated)).setText(DBHelper
				.getLastUpdateDate());
	}

	/**
	 * Writes the current time for actionType and then refreshes the label from the database, so
	 * the label always shows the stored value.
	 */
	private void updateLastActionsDate(MSecureScanListener.Actions actionType) {
		DBHelper.setLastActionDate(actionType, DateUtils.getCurrentDateMillis());
		updateLastActionsInfo();
	}

	/**
	 * The progress bar and text stay visible until onUpdateCompleted hides them.
	 */
	public void onUpdateClicked(View v) {
		mUpdateInfo.setText(R.string.updating);
		IkarusDatabaseUpdater.start(this, "dllupdatemsecure_android", null);
		mUpdateProgressBar.setVisibility(View.VISIBLE);
		mUpdateInfo.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDBUpdate() {
		// Dividing the byte counts by 1000 shows them in thousands. For example, 2,500,000 of
		// 10,000,000 bytes reads "2500 / 10000".
		mUpdateInfo.setText((IkarusDatabaseUpdater.getCurrentUpdateProgress()
				.getBytesDownloadSoFar() / 1000L)
				+ " / "
				+ (IkarusDatabaseUpdater.getCurrentUpdateProgress()
						.getBytesToBeDownloaded() / 1000L));
		// The percentage is computed in long arithmetic before the int cast, multiplying before
		// dividing. For example, 2,500,000 × 100 / 10,000,000 = 25; dividing first would give 0
		// until the download finished.
		mUpdateProgressBar.setProgress((int) (IkarusDatabaseUpdater
				.getCurrentUpdateProgress().getBytesDownloadSoFar() * 100L
				/ IkarusDatabaseUpdater.getCurrentUpdateProgress()
						.getBytesToBeDownloaded()));
	}

	@Override
	public void onUpdateCompleted() {
		// This is the only place the progress views are hidden again.
		mUpdateProgressBar.setVisibility(View.GONE);
		mUpdateInfo.setVisibility(View.GONE);
		updateLastActionsDate(MSecureScanListener.Actions.DB_UPDATE);
	}

}
