/*
 * Application subclass that sets up the security library at process start and re-registers the
 * remote commands the user has turned on. onCreate enables process restarting, stores the static
 * instance, and initializes malware detection, remote control and the SMS blacklist. It then
 * connects the shared MSecureScanListener to scan and database-update events, and a
 * MaliciousWebPageNotifier to web-filtering events. Each listener is registered only after its
 * module's initialize call. setupCommands then walks COMMANDS, and for each id that Prefs reports
 * as active, addCommand either registers a remote-control command under a keyword from string
 * resources or switches on a local feature.
 */
package com.torlabex.securalivemobilesecurity.core;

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
import com.torlabex.securalivemobilesecurity.R;
import com.torlabex.securalivemobilesecurity.core.commands.RemoteLockAlarmCommand;
import com.torlabex.securalivemobilesecurity.core.commands.RemoteLockCommand;
import com.torlabex.securalivemobilesecurity.utils.Prefs;

public class MSecureApplication extends Application {
    public static final String TAG = MSecureApplication.class.getSimpleName();

    /**
     * Assigned at the start of onCreate and null before that.
     */
    public static MSecureApplication instance;

    /**
     * These resource ids serve as keys for each command's on/off preference, not as views looked
     * up here. Their order sets the order in which commands are added.
     */
    private static final int[] COMMANDS = {
            R.id.reset_info,
            R.id.locking_info,
            R.id.remote_info,
            R.id.alarm_info,
            R.id.sim_info,
            R.id.lock_app,
            R.id.uninstall_block
    };

    private MaliciousWebPageNotifier maliciousWebPageNotifier = null;


    @Override
    public void onCreate() {
        IkarusProcessRestarter.enable(this, true);
        instance = this;

        maliciousWebPageNotifier = new MaliciousWebPageNotifier(this);

        IkarusMalwareDetection.initialize(this);
        IkarusRemoteControl.initialize(this);
        IkarusSmsBlacklist.initialize(this);

        // init must run before registration, because the listener's callbacks post notifications
        // through the context it stores.
        MSecureScanListener.getInstance().init(this);
        IkarusMalwareDetection.registerScanListener(MSecureScanListener.getInstance());
        IkarusDatabaseUpdater.registerListener(MSecureScanListener.getInstance());

        IkarusMalwareDetection.registerWebFilteringListener(maliciousWebPageNotifier);

        IkarusSimChangeDetector.initialize(this);
        IkarusSimChangeDetector.registerListener(new MSecureSimChangeListener(this));

        // The empty handler means a remote command with a wrong password triggers no extra action
        // here.
        IkarusRemoteControl.setWrongPasswordHandler(new IkarusRemoteControlWrongPasswordHandler() {
            @Override
            protected void onWrongPassword(Context context, String sender, String commandKey, String wrongPassword) {
            }
        });

        setupCommands();
    }

    /**
     * Commands whose preference is inactive are skipped, not removed.
     */
    private void setupCommands() {
        for (int item : COMMANDS) {
            if (Prefs.isCommandActive(item, this)) {
                addCommand(item);
            }
        }
    }

    private void addCommand(int item) {
        // The first four cases each pair a keyword string with reply texts for success and
        // failure. Every COMMANDS entry has a case, so none falls through silently.
        switch (item) {
            case R.id.reset_info:
                IkarusRemoteControl.addCommand(
                        getString(R.string.command_reset),
                        new IkarusRemoteCommandWipe(
                                getString(R.string.command_reset_ok),
                                getString(R.string.command_reset_fail)
                        )
                );
                Log.d(TAG, "Command added: Wipe command");
                break;
            case R.id.locking_info:
                IkarusRemoteControl.addCommand(
                        getString(R.string.command_lock),
                        new RemoteLockCommand(
                                getString(R.string.command_lock_ok),
                                getString(R.string.command_lock_fail)
                        )
                );
                Log.d(TAG, "Command added: Lock command");
                break;
            case R.id.remote_info:
                IkarusRemoteControl.addCommand(
                        getString(R.string.command_remote),
                        new IkarusRemoteCommandLocate(
                                getString(R.string.command_remote_ok),
                                getString(R.string.command_remote_fail)
                        )
                );
                Log.d(TAG, "Command added: Locate command");
                break;
            case R.id.alarm_info:
                IkarusRemoteControl.addCommand(
                        getString(R.string.command_alarm),
                        new RemoteLockAlarmCommand(
                                getString(R.string.command_alarm_ok),
                                getString(R.string.command_alarm_fail)
                        )
                );
                Log.d(TAG, "Command added: AlarmLock command");
                break;
            case R.id.sim_info:
                // The last three cases register no remote command. They turn on SIM-change
                // detection, the app lock, and the uninstall-block preference.
                IkarusSimChangeDetector.enable(true);
                Log.d(TAG, "Command added: Sim command");
                break;
            case R.id.lock_app:
                Prefs.setLocked(this, true);
                Log.d(TAG, "Command added: App lock command");
                break;
            case R.id.uninstall_block:
                // The key is the resource id in decimal text, so an id of 2131230800 becomes the
                // key "2131230800".
                Prefs.putBoolean(this, String.valueOf(item), true);
                Log.d(TAG, "Command added: Uninstall block command");
                break;
        }
    }
}
