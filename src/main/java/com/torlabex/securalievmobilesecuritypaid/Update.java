/*
 * Screen for detection-database updates: it starts a manual download, shows its progress, and
 * holds three settings (scheduled updates, Wi-Fi only, sending stats). The activity registers
 * itself on the shared MSecureScanListener as its DBNotifier, so onDBUpdate arrives as bytes come
 * in and onUpdateCompleted when the download ends. Completion stores the current time as the last
 * DB_UPDATE action in MSecureDBHelper and redraws the "last updated" text from it. The Wi-Fi and
 * stats boxes persist to Prefs, while the schedule box mirrors whether ScheduleManager has a task
 * under UPDATE_INTENT_ID.
 */
package com.torlabex.securalievmobilesecuritypaid;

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
import com.torlabex.securalievmobilesecuritypaid.database.MSecureDBHelper;
import com.torlabex.securalievmobilesecuritypaid.utils.DateUtils;
import com.torlabex.securalievmobilesecuritypaid.utils.Prefs;

public class Update extends Activity implements MSecureScanListener.DBNotifier
{

	private Spinner mSpinner;
	private ProgressBar mUpdateProgressBar;
	private TextView mUpdateInfo;
	private CheckBox mAutomaticUpdates;
	private CheckBox mSendStats;
	private MSecureDBHelper DBHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.update);

		DBHelper = new MSecureDBHelper(this);

		MSecureScanListener dBListener = MSecureScanListener.getInstance();
		// Registers this activity to receive onDBUpdate and onUpdateCompleted.
		dBListener.setDBNotifier(this);

		mSpinner = (Spinner) findViewById(R.id.spinner);
		mUpdateProgressBar = (ProgressBar) findViewById(R.id.updateProgress);
		// Progress is a percentage from 0 to 100, computed in onDBUpdate.
		mUpdateProgressBar.setMax(100);
		mUpdateInfo = (TextView) findViewById(R.id.progress_info);

		mAutomaticUpdates = (CheckBox) findViewById(R.id.enable_scheduled_updates);
		CheckBox mUpdateOnlyViaWiFi = (CheckBox) findViewById(R.id.update_only_wifi);
		mSendStats = (CheckBox) findViewById(R.id.send_stats);

		// restoring
		mAutomaticUpdates.setChecked(ScheduleManager.isTaskScheduled(this, ScheduleManager.UPDATE_INTENT_ID));
		// The preference key is the view id turned into a string; the listener below writes under
		// the same key, so the two must stay in step.
		mUpdateOnlyViaWiFi.setChecked(Prefs.getBoolean(this, String.valueOf(R.id.update_only_wifi), false));
		mSendStats.setChecked(Prefs.getBoolean(this, String.valueOf(R.id.send_stats), false));

		// setting listeners
		mAutomaticUpdates.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			// Listeners are attached only after the restore above, so restoring saved states
			// neither reschedules nor rewrites preferences.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					// The frequency passed is the text of the spinner entry selected at the moment
					// the box is checked.
					ScheduleManager.setScheduleTask(Update.this, (String) mSpinner.getSelectedItem(), ScheduleManager.UPDATE_INTENT_ID);
				}
				else
				{
					ScheduleManager.cancelScheduledTask(Update.this, ScheduleManager.UPDATE_INTENT_ID);
				}
			}
		});

		mUpdateOnlyViaWiFi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				Prefs.putBoolean(Update.this, String.valueOf(R.id.update_only_wifi), isChecked);
			}
		});

		mSendStats.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				Prefs.putBoolean(Update.this, String.valueOf(R.id.send_stats), isChecked);
			}
		});
		
		// Entries come from the frequency_items array; the selected entry's text is what
		// setScheduleTask receives.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.frequency_items, R.layout.spinner_item);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		
		// Fills the "last updated" label when the screen opens, from whatever date was stored
		// before.
		updateLastActionsInfo();
	}

	private void updateLastActionsInfo(){
		TextView lastUpdate= (TextView)findViewById(R.id.last_updated);
		lastUpdate.setText(DBHelper.getLastUpdateDate());
	}

	private void updateLastActionsDate(MSecureScanListener.Actions action){
		// Stores the current time for the given action, then re-reads it so the label matches what
		// was saved.
		DBHelper.setLastActionDate(action, DateUtils.getCurrentDateMillis());
		updateLastActionsInfo();
	}

	public void onUpdateClicked(View v)
	{
		mUpdateInfo.setText(R.string.updating);
		// Progress and completion come back through MSecureScanListener, which the application
		// registers with IkarusDatabaseUpdater, reaching this activity as its DBNotifier.
		IkarusDatabaseUpdater.start(this, "dllupdatemsecure_android", null);
		mUpdateProgressBar.setVisibility(View.VISIBLE);
		mUpdateInfo.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDBUpdate()
	{
		// Shows kilobytes by integer division by 1000, e.g. 2,500,000 of 10,000,000 bytes reads
		// "2500 / 10000".
		mUpdateInfo.setText(
				IkarusDatabaseUpdater.getCurrentUpdateProgress().getBytesDownloadSoFar() / 1000L
				+ " / "
				+ IkarusDatabaseUpdater.getCurrentUpdateProgress().getBytesToBeDownloaded() / 1000L
				);

		// Multiplying by 100 before dividing keeps the percentage in long arithmetic: 2,500,000 *
		// 100 / 10,000,000 = 25, whereas dividing first would give 0. A total of 0 bytes makes the
		// long division throw ArithmeticException.
		mUpdateProgressBar.setProgress(
				(int)(
						(IkarusDatabaseUpdater.getCurrentUpdateProgress().getBytesDownloadSoFar() * 100L)/
						IkarusDatabaseUpdater.getCurrentUpdateProgress().getBytesToBeDownloaded()
						)
				);
	}

	@Override
	public void onUpdateCompleted()
	{
		// The bar and text are hidden before the completion date is stored and shown.
		mUpdateProgressBar.setVisibility(View.GONE);
		mUpdateInfo.setVisibility(View.GONE);
		updateLastActionsDate(MSecureScanListener.Actions.DB_UPDATE);
	}
}
