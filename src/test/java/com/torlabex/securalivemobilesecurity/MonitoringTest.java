/*
 * Robolectric tests of the Monitoring screen's app and file check boxes. Without a database a box
 * refuses with a dialog and stays off. With a database, ticked boxes persist into a reopened
 * screen, and new infected files and installed apps are caught while monitoring is on. Once the
 * boxes are off, nothing new is caught.
 */
package com.torlabex.securalivemobilesecurity;

import static com.torlabex.securalivemobilesecurity.MalwareTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;

import com.ikarussecurity.android.malwaredetection.IkarusMalwareDetection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {

	@After
	public void tearDown() {
		forgetScreens();
	}

	@Test
	public void boxRefusesWithoutDatabase() {
		Monitoring screen = Robolectric.setupActivity(Monitoring.class);
		CheckBox apps = screen.findViewById(R.id.apps_monitoring);
		apps.performClick();
		assertEquals("Download a database first!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The box stays unchecked and the library's app monitoring stays off.
		assertFalse(apps.isChecked());
		assertFalse(IkarusMalwareDetection.isAppMonitoringEnabled());
	}

	@Test
	public void newInfectedFileOrAppCaughtOnlyWhileOn() throws Exception {
		installDatabase();
		Monitoring screen = Robolectric.setupActivity(Monitoring.class);
		CheckBox apps = screen.findViewById(R.id.apps_monitoring);
		CheckBox files = screen.findViewById(R.id.files_monitoring);
		apps.performClick();
		files.performClick();
		// A second instance reads the state back, which shows the settings were saved and not just
		// kept in the first screen's views.
		Monitoring reopened = Robolectric.setupActivity(Monitoring.class);
		assertTrue(((CheckBox) reopened.findViewById(R.id.apps_monitoring)).isChecked());
		assertTrue(((CheckBox) reopened.findViewById(R.id.files_monitoring)).isChecked());

		writeExternal("Download/new.com", EICAR);
		waitFor(() -> IkarusMalwareDetection.getAllInfections().size() == 1);
		installApp("com.example.bad", write(app().getCacheDir(), "bad.apk", EICAR));
		// The installed infected APK brings the count to two.
		waitFor(() -> IkarusMalwareDetection.getAllInfections().size() == 2);

		apps.performClick();
		files.performClick();
		assertFalse(IkarusMalwareDetection.isAppMonitoringEnabled());
		assertFalse(IkarusMalwareDetection.isExternalStorageMonitoringEnabled());
		writeExternal("Download/later.com", EICAR);
		installApp("com.example.worse", write(app().getCacheDir(), "worse.apk", EICAR));
		// The fixed wait gives any monitoring that is still active time to report, so a count
		// still at 2 shows nothing new was caught.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, IkarusMalwareDetection.getAllInfections().size());
	}
}
