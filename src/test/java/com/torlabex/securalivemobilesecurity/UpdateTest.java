/*
 * Runs database updates against a local HTTP server from the test support and checks what two
 * screens show: Update with its progress bar and date, and MSecureOldActivity with its update,
 * protection and scan controls. Updates run on a background thread and report back through the
 * main looper, so the tests wait with waitFor instead of asserting right after a click. Each
 * server is stopped in finally, so its port is freed even when an assertion fails.
 */
package com.torlabex.securalivemobilesecurity;

import static com.torlabex.securalivemobilesecurity.MalwareTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ikarussecurity.android.malwaredetection.IkarusMalwareDetection;
import com.ikarussecurity.android.malwaredetection.WebFilteringMode;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@After
	public void tearDown() {
		forgetScreens();
	}

	@Test
	public void updateShowsProgressThenNewDate() throws Exception {
		HttpServer server = serve();
		try {
			Update update = Robolectric.setupActivity(Update.class);
			ProgressBar bar = update.findViewById(R.id.updateProgress);
			update.findViewById(R.id.updateButton).performClick();
			// Visible right after the click, before the download thread has reported anything.
			assertEquals(View.VISIBLE, bar.getVisibility());
			waitFor(() -> bar.getVisibility() == View.GONE);
			assertEquals(100, bar.getProgress());
			// After a successful download the date label no longer shows the no_update text.
			assertNotEquals(update.getString(R.string.no_update),
					((TextView) update.findViewById(R.id.last_updated)).getText().toString());
			assertTrue(IkarusMalwareDetection.hasDatabase());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void oldScreenUpdatesScansAndProtects() throws Exception {
		// Pointed at a port with nothing listening, the first update fails with a connection
		// error.
		pointUpdaterAt(freePort());
		ActivityController<MSecureOldActivity> controller = Robolectric.buildActivity(MSecureOldActivity.class).setup();
		MSecureOldActivity old = controller.get();
		TextView updateOutput = old.findViewById(R.id.outputUpdate);
		CheckBox protection = old.findViewById(R.id.checkBoxSystemProtection);
		protection.performClick();
		// Protection is refused while no database exists.
		assertEquals("Download a database first!", ShadowToast.getTextOfLatestToast());

		old.findViewById(R.id.updateButton).performClick();
		// The button stays disabled while an update runs and comes back when it completes, which
		// is the change waitFor watches for.
		assertFalse(old.findViewById(R.id.updateButton).isEnabled());
		waitFor(() -> old.findViewById(R.id.updateButton).isEnabled());
		// The text after the prefix is DatabaseUpdateResult's own text: SERVER_ERROR here, SUCCESS
		// below.
		assertEquals("Update completed: Update server not reachable", updateOutput.getText().toString());

		HttpServer server = serve();
		try {
			old.findViewById(R.id.updateButton).performClick();
			waitFor(() -> old.findViewById(R.id.updateButton).isEnabled());
			assertEquals("Update completed: Database updated", updateOutput.getText().toString());
		} finally {
			server.stop(0);
		}

		// With a database present, one click turns on app monitoring, storage monitoring and
		// manual web blocking together.
		protection.performClick();
		assertEquals("Protection enabled", ShadowToast.getTextOfLatestToast());
		assertTrue(IkarusMalwareDetection.isAppMonitoringEnabled());
		assertTrue(IkarusMalwareDetection.isExternalStorageMonitoringEnabled());
		assertEquals(WebFilteringMode.MANUAL_BLOCKING, IkarusMalwareDetection.getWebFilteringMode());
		protection.performClick();
		assertEquals("Protection disabled", ShadowToast.getTextOfLatestToast());

		writeExternal("clean.txt", "clean");
		// Called directly with a null view instead of a button tap; the wait ends once the output
		// reads the completion text.
		old.onScanClicked(null);
		TextView scanOutput = old.findViewById(R.id.outputScan);
		waitFor(() -> scanOutput.getText().toString().equals("Scan completed"));
		// Takes the activity through its destroy callbacks at the end of the test.
		controller.destroy();
	}
}
