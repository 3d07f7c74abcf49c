/*
 * Handles the broadcasts fired by ScheduleManager's alarms. For the update task it starts a
 * database update through IkarusDatabaseUpdater, unless the Wi-Fi-only preference is on and no
 * Wi-Fi is available. The preference key is the view id turned into a string, so whatever writes
 * that setting must use the same key. Any other id, or a missing one (read as -1), is ignored.
 */
package com.torlabex.securalivemobilesecurity.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ikarussecurity.android.databaseupdates.IkarusDatabaseUpdater;
import com.torlabex.securalivemobilesecurity.R;
import com.torlabex.securalivemobilesecurity.utils.Prefs;
import com.torlabex.securalivemobilesecurity.utils.Utils;

/**
 * Receives the alarms set by ScheduleManager; the extra "id" names the task.
 */
public class TaskReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getIntExtra("id", -1) == ScheduleManager.UPDATE_INTENT_ID)
		{
			// the update waits for the next alarm when only Wi-Fi may be used and there is none
			if (Prefs.getBoolean(context, String.valueOf(R.id.update_only_wifi), false) && !Utils.isWifiAvailable(context))
				return;

			IkarusDatabaseUpdater.start(context, "dllupdatemsecure_android", null);
		}
	}

}
