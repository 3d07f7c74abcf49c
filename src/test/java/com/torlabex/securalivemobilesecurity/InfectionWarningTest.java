/*
 * Robolectric tests of the infection warning screen in both packages. Each test writes EICAR files
 * and runs a full scan until the expected number of infections is reported, then presses the
 * ignore and delete buttons. The checks cover which files remain on disk, what
 * IkarusMalwareDetection still lists, that the screen moves on to the next infection, and that it
 * finishes when none is left.
 */
package com.torlabex.securalivemobilesecurity;

import static com.torlabex.securalivemobilesecurity.MalwareTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.ikarussecurity.android.malwaredetection.IkarusMalwareDetection;
import com.ikarussecurity.android.malwaredetection.Infection;
import com.ikarussecurity.android.malwaredetection.ScanScope;
import com.torlabex.securalivemobilesecurity.core.InfectionWarning;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfectionWarningTest {

	@After
	public void tearDown() {
		forgetScreens();
	}

	@Test
	public void ignoreAndDeleteEmptyTheListAndRestoreProtection() throws Exception {
		installDatabase();
		writeExternal("a/eicar.com", EICAR);
		writeExternal("b/eicar.com", EICAR);
		IkarusMalwareDetection.startScan(ScanScope.FULL);
		waitFor(() -> IkarusMalwareDetection.getAllInfections().size() == 2);
		assertEquals("Virus found!", notificationTitle(2));

		InfectionWarning screen = Robolectric.setupActivity(InfectionWarning.class);
		ListView list = screen.findViewById(R.id.infections_lv);
		assertEquals(2, list.getAdapter().getCount());
		// Selecting row 0 makes that infection the target of ignore.
		shadowOf(list).performItemClick(0);
		Infection ignored = (Infection) list.getAdapter().getItem(0);
		// Read before ignoring, because the list then shrinks and this row becomes row 0.
		File deleted = ((Infection) list.getAdapter().getItem(1)).getFilePath();
		screen.findViewById(R.id.ignoreButton).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(ignored.isIgnored());
		// After ignore, the path view shows the one remaining infection.
		assertEquals(deleted.getPath(), ((TextView) screen.findViewById(R.id.filePath)).getText().toString());

		screen.findViewById(R.id.deleteButton).performClick();
		// Ignore keeps the file on disk while delete removes it, and the ignored infection stays
		// in the library's list as the same object.
		assertTrue(ignored.getFilePath().exists());
		assertFalse(deleted.exists());
		List<Infection> left = IkarusMalwareDetection.getAllInfections();
		assertEquals(1, left.size());
		assertSame(ignored, left.get(0));
		assertTrue(screen.isFinishing());
		// With only an ignored infection left, the notification title returns to its normal text.
		assertEquals("Protected by TorlaBex", notificationTitle(2));
	}

	@Test
	public void secondPackageScreenMovesOnAfterDeleteAndIgnore() throws Exception {
		installDatabase();
		for (String dir : new String[] {"e", "f", "g"}) writeExternal(dir + "/eicar.com", EICAR);
		IkarusMalwareDetection.startScan(ScanScope.FULL);
		waitFor(() -> IkarusMalwareDetection.getAllInfections().size() == 3);

		Activity screen = Robolectric.setupActivity(com.torlabex.securalievmobilesecuritypaid.core.InfectionWarning.class);
		TextView path = screen.findViewById(R.id.filePath);
		// The screen opens showing one infection, so its path is read from the view before each
		// action.
		File deleted = new File(path.getText().toString());
		screen.findViewById(R.id.deleteButton).performClick();
		File ignored = new File(path.getText().toString());
		assertFalse(deleted.exists());
		assertTrue(ignored.exists());
		screen.findViewById(R.id.ignoreButton).performClick();
		// Ignore also moves on, to a different file that still exists.
		assertNotEquals(ignored.getPath(), path.getText().toString());
		assertTrue(new File(path.getText().toString()).exists());
	}

	@Test
	public void openedWithNoInfectionLeftTheScreenCloses() {
		// With no infection to show, the screen finishes itself during setup.
		assertTrue(Robolectric.setupActivity(InfectionWarning.class).isFinishing());
	}

	@Test
	public void deleteMovesOnToTheNextInfection() throws Exception {
		installDatabase();
		File first = writeExternal("c/eicar.com", EICAR);
		File second = writeExternal("d/eicar.com", EICAR);
		IkarusMalwareDetection.startScan(ScanScope.FULL);
		waitFor(() -> IkarusMalwareDetection.getAllInfections().size() == 2);

		InfectionWarning screen = Robolectric.setupActivity(InfectionWarning.class);
		screen.findViewById(R.id.deleteButton).performClick();
		// Two deletes without selecting any row: each removes the shown file and moves on, and
		// after the last one the screen finishes.
		screen.findViewById(R.id.deleteButton).performClick();
		assertFalse(first.exists());
		assertFalse(second.exists());
		assertTrue(screen.isFinishing());
	}
}
