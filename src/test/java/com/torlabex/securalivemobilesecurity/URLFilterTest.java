/*
 * Checks the URL filter screen's checkbox against the web filtering mode of the malware detection
 * library. Without a database the box refuses with a dialog and the mode stays DISABLED. With a
 * database, checking the box switches to MANUAL_BLOCKING, and a listed page passed to onPageLoaded
 * is unloaded with a toast; unchecking turns filtering off again.
 */
package com.torlabex.securalivemobilesecurity;

import static com.torlabex.securalivemobilesecurity.MalwareTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.ikarussecurity.android.malwaredetection.IkarusMalwareDetection;
import com.ikarussecurity.android.malwaredetection.WebFilteringMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class URLFilterTest {
	/**
	 * The test expects the database from installDatabase to list this address and not the clean
	 * one used below.
	 */
	private static final String LISTED = "http://malware.test/download";

	@Test
	public void boxRefusesWithoutDatabase() {
		CheckBox box = Robolectric.setupActivity(URLFilter.class).findViewById(R.id.check_box);
		box.performClick();
		assertEquals("Download a database first!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(box.isChecked());
		assertEquals(WebFilteringMode.DISABLED, IkarusMalwareDetection.getWebFilteringMode());
	}

	@Test
	public void listedPageUnloadedOnlyWhileOn() throws Exception {
		installDatabase();
		CheckBox box = Robolectric.setupActivity(URLFilter.class).findViewById(R.id.check_box);
		box.performClick();
		assertEquals(WebFilteringMode.MANUAL_BLOCKING, IkarusMalwareDetection.getWebFilteringMode());
		assertTrue(IkarusMalwareDetection.onPageLoaded(LISTED));
		assertEquals("Malicious web page unloaded: " + LISTED, ShadowToast.getTextOfLatestToast());
		assertFalse(IkarusMalwareDetection.onPageLoaded("http://example.test/"));
		// Still one toast: the clean page went through without a message.
		assertEquals(1, ShadowToast.shownToastCount());

		box.performClick();
		assertEquals(WebFilteringMode.DISABLED, IkarusMalwareDetection.getWebFilteringMode());
		// With filtering off, the listed page is no longer reported and no new toast appears.
		assertFalse(IkarusMalwareDetection.onPageLoaded(LISTED));
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
