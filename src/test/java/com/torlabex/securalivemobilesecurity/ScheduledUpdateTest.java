/*
 * Robolectric tests of scheduled updates on the Update screen. Ticking the checkbox schedules a
 * repeating AlarmManager alarm aimed at TaskReceiver, with the interval picked in the spinner.
 * Firing that alarm runs an update against a local server, unless "only Wi-Fi" is ticked and no
 * Wi-Fi is connected. Settings are re-read through fresh Update activities, so each check shows
 * what was stored rather than what one view holds.
 */
package com.torlabex.securalivemobilesecurity;

import static com.torlabex.securalivemobilesecurity.MalwareTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.ikarussecurity.android.malwaredetection.IkarusMalwareDetection;
import com.sun.net.httpserver.HttpServer;
import com.torlabex.securalivemobilesecurity.core.ScheduleManager;
import com.torlabex.securalivemobilesecurity.core.TaskReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

/** Automatic updates on the Update screen: the alarm, its receiver and the Wi-Fi rule. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledUpdateTest {

	@After
	public void tearDown() {
		forgetScreens();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Each call builds a new Update activity, so the returned box reflects the saved state.
	 */
	private CheckBox box(int id) {
		return Robolectric.setupActivity(Update.class).findViewById(id);
	}

	@Test
	public void tickingSchedulesAtTheChosenFrequencyAndUntickingCancelsAfterARestart() throws Exception {
		Update update = Robolectric.setupActivity(Update.class);
		((Spinner) update.findViewById(R.id.spinner)).setSelection(2);
		update.findViewById(R.id.enable_scheduled_updates).performClick();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(2 * AlarmManager.INTERVAL_DAY, alarm.interval);
		assertEquals(TaskReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// A new process starts without the AlarmManager that the ticking kept.
		Field kept = ScheduleManager.class.getDeclaredField("alarmMgr");
		kept.setAccessible(true);
		// The field is static, so null is accepted as the target object; clearing it makes the
		// unticking below cancel without the manager kept by the ticking.
		kept.set(null, null);
		CheckBox scheduled = box(R.id.enable_scheduled_updates);
		assertTrue(scheduled.isChecked());
		scheduled.performClick();
		// Cancelling after the restart must still remove the alarm, and a new screen must show the
		// box unticked.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertFalse(box(R.id.enable_scheduled_updates).isChecked());
	}

	@Test
	public void alarmUpdatesUnlessOnlyWifiMayBeUsedAndThereIsNone() throws Exception {
		Update update = Robolectric.setupActivity(Update.class);
		update.findViewById(R.id.enable_scheduled_updates).performClick();
		update.findViewById(R.id.update_only_wifi).performClick();
		update.findViewById(R.id.send_stats).performClick();
		assertTrue(box(R.id.update_only_wifi).isChecked());
		assertTrue(box(R.id.send_stats).isChecked());
		HttpServer server = serve();
		try {
			// First run: only Wi-Fi is allowed and the test relies on no Wi-Fi being connected
			// yet, so no database may arrive.
			alarms().fireAlarm(alarms().peekNextScheduledAlarm());
			// An absence can't be polled for, so the test sleeps to give any update a chance to
			// run before asserting there is still no database.
			Thread.sleep(500);
			waitFor(() -> true);
			assertFalse(IkarusMalwareDetection.hasDatabase());

			// Reports Wi-Fi as connected, so the second firing must download the database.
			shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
					ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
							ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			alarms().fireAlarm(alarms().peekNextScheduledAlarm());
			waitFor(IkarusMalwareDetection::hasDatabase);
		} finally {
			// Stopped in finally so a failing assertion still frees the server's port.
			server.stop(0);
		}
	}
}
