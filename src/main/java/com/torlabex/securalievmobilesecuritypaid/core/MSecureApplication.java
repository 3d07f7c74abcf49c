/*
 * On every application start it enables the library's process restarter and initializes malware
 * detection, remote control, the SMS blacklist and SIM change detection. Scan, database-update,
 * web-filter and SIM events are routed into the app's listener objects. It then re-registers each
 * remote command whose id Prefs reports as active, so commands enabled in an earlier run work
 * again after a restart. The static instance field exposes the running application once onCreate
 * has begun.
 */
package com.torlabex.securalievmobilesecuritypaid.core;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.ikarussecurity.android.continuousexecution.IkarusProcessRestarter;
import com.ikarussecurity.android.databaseupdates.IkarusDatabaseUpdater;
import com.ikarussecurity.android.malwaredetection.IkarusMalwareDetection;
import com.ikarussecurity.android.smsblacklist.IkarusSmsBlacklist;
import com.ikarussecurity.android.theftprotection.IkarusSimChangeDetector;
import com.ikarussecurity.android.theftprotection.remotecontrol.IkarusRemoteCommandLocate;
import com.ikarussecurity.android.theftprotection.remotecontrol.IkarusRemoteCommandWipe;
import com.ikarussecurity.android.theftprotection.remotecontrol.IkarusRemoteControl;
import com.ikarussecurity.android.theftprotection.remotecontrol.IkarusRemoteControlWrongPasswordHandler;
import com.torlabex.securalievmobilesecuritypaid.R;
import com.torlabex.securalievmobilesecuritypaid.core.commands.RemoteLockAlarmCommand;
import com.torlabex.securalievmobilesecuritypaid.core.commands.RemoteLockCommand;
import com.torlabex.securalievmobilesecuritypaid.utils.Prefs;
import com.torlabex.securalivemobilesecurity.core.MSecureScanListener;
import com.torlabex.securalivemobilesecurity.core.MSecureSimChangeListener;
import com.torlabex.securalivemobilesecurity.core.MaliciousWebPageNotifier;

/**
 * Application class used to initialize all the SDK components
 */
public class MSecureApplication extends Application
{
	/**
	 * Each id is both a settings view id and the key Prefs.isCommandActive checks; addCommand has
	 * a case for each of the seven.
	 */
	private static final int[] COMMANDS = {R.id.reset_info, R.id.locking_info, R.id.remote_info, R.id.alarm_info, R.id.sim_info, R.id.lock_app, R.id.uninstall_block};
	public static final String TAG = MSecureApplication.class.getSimpleName();
	private MaliciousWebPageNotifier maliciousWebPageNotifier = null;

	public static MSecureApplication instance;

	@Override
	public void onCreate()
	{
		IkarusProcessRestarter.enable(this, true);
		// Set early, before the SDK initialization calls below.
		instance = this;
		maliciousWebPageNotifier = new MaliciousWebPageNotifier(this);

		IkarusMalwareDetection.initialize(this);

		IkarusRemoteControl.initialize(this);
		IkarusSmsBlacklist.initialize(this);

		MSecureScanListener.getInstance().init(this);

		// One singleton takes both scan and database-update events; Update attaches itself to it
		// as DBNotifier to get download progress.
		IkarusMalwareDetection.registerScanListener(MSecureScanListener.getInstance());
		IkarusDatabaseUpdater.registerListener(MSecureScanListener.getInstance());
		// Web filtering
		IkarusMalwareDetection.registerWebFilteringListener(maliciousWebPageNotifier);

		// Theft Protection
		IkarusSimChangeDetector.initialize(this);
		// SIM changes are reported to this listener, but detection itself is switched on only by
		// the sim_info command below.
		IkarusSimChangeDetector.registerListener(new MSecureSimChangeListener(this));

		IkarusRemoteControl.setWrongPasswordHandler(new IkarusRemoteControlWrongPasswordHandler()
		{
			@Override
			protected void onWrongPassword(Context context, String sender, String commandKey, String wrongPassword)
			{
			}
		});
		// Runs last, since addCommand calls IkarusRemoteControl and IkarusSimChangeDetector, which
		// are initialized above.
		setupCommands();
	}

	private void setupCommands()
	{
		for (int commandId : COMMANDS)
		{
			// Inactive commands are skipped, so their SMS keywords are not registered in this run.
			if (Prefs.isCommandActive(commandId, this))
			{
				addCommand(commandId);
			}
		}
	}

	@SuppressWarnings("ResourceType")
	private void addCommand(int commandId)
	{
		// The reset, remote, lock and alarm ids register an SMS command keyed by a command_*
		// string and given its matching _ok and _fail strings; the remaining three only change
		// local state.
		switch (commandId)
		{
			case R.id.reset_info:
				IkarusRemoteControl.addCommand(getString(R.string.command_reset),
						new IkarusRemoteCommandWipe(getString(R.string.command_reset_ok), getString(R.string.command_reset_fail)));
				Log.d(TAG, "Command added: Wipe command");
				break;

			case R.id.remote_info:
				IkarusRemoteControl.addCommand(getString(R.string.command_remote),
						new IkarusRemoteCommandLocate(getString(R.string.command_remote_ok), getString(R.string.command_remote_fail)));
				Log.d(TAG, "Command added: Locate command");
				break;

			case R.id.locking_info:
				IkarusRemoteControl.addCommand(getString(R.string.command_lock),
						new RemoteLockCommand(getString(R.string.command_lock_ok), getString(R.string.command_lock_fail)));
				Log.d(TAG, "Command added: Lock command");
				break;

			case R.id.alarm_info:
				IkarusRemoteControl.addCommand(getString(R.string.command_alarm),
						new RemoteLockAlarmCommand(getString(R.string.command_alarm_ok), getString(R.string.command_alarm_fail)));
				Log.d(TAG, "Command added: AlarmLock command");
				break;

			case R.id.sim_info:
				// Turns on detection whose listener was registered in onCreate.
				IkarusSimChangeDetector.enable(true);
				Log.d(TAG, "Command added: Sim command");
				break;

			case R.id.lock_app:
				Prefs.setLocked(this, true);
				Log.d(TAG, "Command added: App lock command");
				break;

			case R.id.uninstall_block:{
				// Stored under the id's string form, the same key style the Update screen uses for
				// its checkboxes.
				Prefs.putBoolean(MSecureApplication.this, String.valueOf(commandId), true);
				Log.d(TAG, "Command added: Uninstall block command");
				break;
			}
			// Ids outside the seven handled above are ignored.
			default:
				break;
		}
	}
}
