/*
 * Robolectric tests of the antivirus screen, run against IkarusMalwareDetection with helpers from
 * MalwareTestSupport that install a database, write EICAR files to external storage and wait for
 * conditions. They cover four cases: the refusal without a database, the scan started by the main
 * menu's Scan Now, an app-only scan, and a cancelled full scan. The checks look at file and
 * infection counts, last-scan texts, the notification title and the InfectionWarning launch.
 * forgetScreens runs after every test.
 */
package com.torlabex.securalivemobilesecurity;

import static com.torlabex.securalivemobilesecurity.MalwareTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.ikarussecurity.android.malwaredetection.IkarusMalwareDetection;
import com.torlabex.securalivemobilesecurity.core.InfectionWarning;
import com.torlabex.securalivemobilesecurity.core.MSecureScanListener;
import com.torlabex.securalivemobilesecurity.utils.Constants;
import com.torlabex.securalivemobilesecurity.utils.Prefs;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AntivirusTest {

	@After
	public void tearDown() {
		forgetScreens();
	}

	/**
	 * Reads a TextView's current text as a String so it can be compared with expected values.
	 */
	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void scanWithoutDatabaseAsksForOne() {
		AntivirusActivity screen = Robolectric.setupActivity(AntivirusActivity.class);
		screen.findViewById(R.id.scanAll).performClick();
		// With no database the click only shows a dialog, and the button keeps its scan-all label
		// instead of turning into cancel.
		assertEquals("Download a database first!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(screen.getString(R.string.scan_all), text(screen, R.id.scanAll));
	}

	@Test
	public void scanNowFindsEicarAndStoresFullScanDate() throws Exception {
		installDatabase();
		File virus = writeExternal("Download/eicar.com", EICAR);
		writeExternal("notes.txt", "nothing to see");
		// Sets the setup state to false, as SetupCompleted leaves it, before the main menu opens.
		Prefs.setSetupState(app(), false);
		MSecureActivity menu = Robolectric.setupActivity(MSecureActivity.class);
		menu.findViewById(R.id.mainMenuScanNow).performClick();
		// The menu can start other activities first, so the following loop skips intents until it
		// finds the one carrying SCAN_NOW.
		Intent scanNow = shadowOf(app()).getNextStartedActivity();
		while (!scanNow.hasExtra(Constants.SCAN_NOW)) scanNow = shadowOf(app()).getNextStartedActivity();
		ActivityController<AntivirusActivity> controller = Robolectric.buildActivity(AntivirusActivity.class, scanNow).setup();
		AntivirusActivity screen = controller.get();
		String noScan = screen.getString(R.string.no_scan);
		// Waiting for the last full-scan text to leave the no-scan value waits until the scan has
		// finished and shown its date.
		waitFor(() -> !text(screen, R.id.last_scanned_all).equals(noScan));
		// The two files and the app's own APK.
		assertEquals("Scanned files: 3", text(screen, R.id.scanned_count));
		assertEquals("Infections found: 1", text(screen, R.id.infections_count));
		// A full scan leaves the app-scan date unset.
		assertEquals(noScan, text(screen, R.id.last_scanned_apps));
		assertEquals(virus, IkarusMalwareDetection.getAllInfections().get(0).getFilePath());
		assertEquals("Virus found!", notificationTitle(2));
		assertEquals(InfectionWarning.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		// Coming back to the screen starts no second scan.
		controller.pause().resume();
		// After pause and resume the button still reads scan-all, which shows that the SCAN_NOW
		// extra did not start a second scan.
		assertEquals(screen.getString(R.string.scan_all), text(screen, R.id.scanAll));
	}

	@Test
	public void secondPackageScreenScansNowOnlyOnce() throws Exception {
		installDatabase();
		// Opens the second package's screen directly, with SCAN_NOW set to true.
		Intent scanNow = new Intent(app(), com.torlabex.securalievmobilesecuritypaid.AntivirusActivity.class)
				.putExtra(Constants.SCAN_NOW, true);
		ActivityController<com.torlabex.securalievmobilesecuritypaid.AntivirusActivity> controller =
				Robolectric.buildActivity(com.torlabex.securalievmobilesecuritypaid.AntivirusActivity.class, scanNow).setup();
		Button scanAll = controller.get().findViewById(R.id.scanAll);
		String noScan = app().getString(R.string.no_scan);
		waitFor(() -> !text(controller.get(), R.id.last_scanned_all).equals(noScan));
		controller.pause().resume();
		assertEquals(app().getString(R.string.scan_all), scanAll.getText().toString());
	}

	@Test
	public void appScanStoresItsDateAndCancelledScanNone() throws Exception {
		installDatabase();
		// An installed clean APK written to the cache directory gives the app scan one more file.
		installApp("com.example.clean", write(app().getCacheDir(), "clean.apk", "clean app"));
		AntivirusActivity screen = Robolectric.setupActivity(AntivirusActivity.class);
		String noScan = screen.getString(R.string.no_scan);
		screen.findViewById(R.id.scanApps).performClick();
		waitFor(() -> !text(screen, R.id.last_scanned_apps).equals(noScan));
		// The installed APK and the app's own.
		assertEquals("Scanned files: 2", text(screen, R.id.scanned_count));

		Button scanAll = screen.findViewById(R.id.scanAll);
		scanAll.performClick();
		// While a scan runs, the full-scan button turns into cancel and the app-scan button is
		// disabled.
		assertEquals(screen.getString(R.string.cancel), scanAll.getText().toString());
		assertFalse(screen.findViewById(R.id.scanApps).isEnabled());
		// Only up to onScanStarted, so the scan still runs when cancel is clicked.
		while (!MSecureScanListener.getInstance().isScanning()) shadowOf(Looper.getMainLooper()).runOneTask();
		// The second click cancels the running scan, and both buttons return to their idle state.
		scanAll.performClick();
		assertEquals(screen.getString(R.string.scan_all), scanAll.getText().toString());
		assertTrue(screen.findViewById(R.id.scanApps).isEnabled());
		// The scan is over once its wake lock is released. A cancelled scan must leave the
		// full-scan date unset.
		waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(noScan, text(screen, R.id.last_scanned_all));
	}
}
