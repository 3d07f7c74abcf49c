/*
 * Robolectric tests of first launch and the upgrade paths. The launcher intent is followed to the
 * licence screen. Accepting it opens the upgrade screen, which may restore a Google Play purchase
 * set through IabHelper's test hook, and the flow ends at SetupCompleted and the main menu. Other
 * tests mark setup as finished and open the upgrade screen directly to try the trial, an upgrade
 * code checked by a local LicenceServer, and a Google Play purchase. Results are read from the
 * licence type and date in Prefs and from the latest dialog's text.
 */
package com.torlabex.securalivemobilesecurity;

import static com.torlabex.securalivemobilesecurity.MalwareTestSupport.waitFor;
import static com.torlabex.securalivemobilesecurity.StartAndMenuTest.dialogMessage;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.idle;
import static com.torlabex.securalivemobilesecurity.TheftTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torlabex.securalievmobilesecuritypaid.setup.UpgradeCode;
import com.torlabex.securalivemobilesecurity.billing.IabHelper;
import com.torlabex.securalivemobilesecurity.billing.Purchase;
import com.torlabex.securalivemobilesecurity.setup.LicenceScreen;
import com.torlabex.securalivemobilesecurity.setup.SetupCompleted;
import com.torlabex.securalivemobilesecurity.setup.UpgradeGooglePlay;
import com.torlabex.securalivemobilesecurity.setup.UpgradeScreen;
import com.torlabex.securalivemobilesecurity.setup.UpgradeTrial;
import com.torlabex.securalivemobilesecurity.utils.Constants;
import com.torlabex.securalivemobilesecurity.utils.Prefs;

import licenceserver.LicenceServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** First launch and the upgrade screen's ways: trial, code, Google Play and the restore of a purchase. */
@RunWith(RobolectricTestRunner.class)
public class SetupAndUpgradeTest {

    /**
     * The Robolectric application, shared by every screen each test opens.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The fake owned purchase is global to IabHelper, so it is cleared after each test to keep
        // restores from leaking into the next.
        IabHelper.setOwnedPurchaseForTest(null);
    }

    /**
     * The intent the launcher sends; following it shows which screen a user would land on.
     */
    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The first-launch licence screen, accepted: the upgrade screen with its restore done. */
    private UpgradeScreen acceptLicence() throws Exception {
        // A first launch must land on the licence screen; any other screen fails the test here.
        Activity licence = AppStart.follow(launcher());
        assertTrue(licence instanceof LicenceScreen);
        licence.findViewById(R.id.btn_accept).performClick();
        UpgradeScreen upgrade = next(licence, UpgradeScreen.class);
        // Lets the restore started by the upgrade screen finish before the caller inspects the
        // licence or the dialog.
        idle();
        return upgrade;
    }

    private void clickMenu(Activity menu, int id) {
        ((ViewGroup) menu.findViewById(id)).getChildAt(0).performClick();
    }

    /**
     * SetupCompleted is reached before the menu on every path tested here; its continue button
     * leads to MSecureActivity.
     */
    private MSecureActivity continueToMenu(Activity from) {
        SetupCompleted completed = next(from, SetupCompleted.class);
        completed.findViewById(R.id.btn_continue).performClick();
        return next(completed, MSecureActivity.class);
    }

    @Test
    public void firstLaunchSkipsToMainMenuOnce() throws Exception {
        UpgradeScreen upgrade = acceptLicence();
        // No purchase was set, so the restore leaves no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.btn_skip).getVisibility());
        upgrade.findViewById(R.id.btn_skip).performClick();
        Intent completed = shadowOf(upgrade).peekNextStartedActivity();
        // Masking keeps only these two flags, so extra flags don't matter; both must be set so the
        // setup screens are cleared from the task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                completed.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        assertFalse(continueToMenu(upgrade).isFinishing());
        // Skipping leaves the free licence.
        assertEquals(Constants.LICENSE_FREE, Prefs.getLicenseType(app));
        // A second launch goes straight to the menu, without the licence screen.
        assertTrue(AppStart.follow(launcher()) instanceof MSecureActivity);
    }

    @Test
    public void firstLaunchRestoresAPurchaseOfThisYearButNotAnOlderOne() throws Exception {
        long bought = System.currentTimeMillis() - 400 * Constants.ONE_DAY;
        IabHelper.setOwnedPurchaseForTest(new Purchase("full_license", bought));
        acceptLicence();
        assertEquals(Constants.LICENSE_FREE, Prefs.getLicenseType(app));

        bought = System.currentTimeMillis() - 10 * Constants.ONE_DAY;
        IabHelper.setOwnedPurchaseForTest(new Purchase("full_license", bought));
        // The first pass never reached SetupCompleted and a second launch still leads to the
        // licence screen, so the restore is tried again.
        UpgradeScreen upgrade = acceptLicence();
        assertEquals(app.getString(R.string.license_restore_success), dialogMessage());
        assertEquals(Constants.LICENSE_YEAR, Prefs.getLicenseType(app));
        // The restored licence is dated at the purchase time, not at the restore, so its year
        // counts from the purchase.
        assertEquals(bought, Prefs.getLicenseDate(app));
        // The neutral button closes the success dialog; idle runs what it posts before moving on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        continueToMenu(upgrade);
    }

    /** Main menu → upgrade → trial → accept: the paid screens open and the info screen shows the trial's end. */
    @Test
    public void trialFromTheMenuOpensPaidScreens() {
        Prefs.setSetupState(app, false);
        MSecureActivity menu = Robolectric.setupActivity(MSecureActivity.class);
        clickMenu(menu, R.id.mainMenuUpgrade);
        UpgradeScreen upgrade = next(menu, UpgradeScreen.class);
        assertEquals(View.GONE, upgrade.findViewById(R.id.btn_skip).getVisibility());
        upgrade.findViewById(R.id.upgrade_trial).performClick();
        UpgradeTrial trial = next(upgrade, UpgradeTrial.class);
        trial.findViewById(R.id.btn_accept).performClick();
        menu = continueToMenu(trial);
        // SMSBlacklist is a paid screen; its opening shows the trial unlocked it.
        clickMenu(menu, R.id.mainMenuSmsFilter);
        assertEquals(SMSBlacklist.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        clickMenu(menu, R.id.mainMenuInfo);
        Info info = next(menu, Info.class);
        // The trial ends 30 days after today, shown as dd/MM/yyyy: taken on day D, the field shows
        // D plus 30 days.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 30);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(end.getTime()),
                ((TextView) info.findViewById(R.id.valid_until)).getText().toString());
    }

    @Test
    public void codeNeedsTheFieldsAndTheServerRefuses() throws Exception {
        Prefs.setSetupState(app, false);
        UpgradeScreen upgrade = Robolectric.setupActivity(UpgradeScreen.class);
        upgrade.findViewById(R.id.upgrade_using_code).performClick();
        UpgradeCode code = next(upgrade, UpgradeCode.class);
        // With every field empty, the code refuses with a toast before any server is contacted.
        code.findViewById(R.id.activate).performClick();
        assertEquals("Username or password is empty", ShadowToast.getTextOfLatestToast());
        // Each field gets "x" followed by its own id, so every field is non-empty and distinct.
        int[] fields = {R.id.username, R.id.password, R.id.email, R.id.first_name, R.id.last_name, R.id.country};
        for (int field : fields) {
            ((EditText) code.findViewById(field)).setText("x" + field);
        }
        // Local licence server on port 80, which refuses these made-up credentials.
        HttpServer server = LicenceServer.start(80);
        try {
            code.findViewById(R.id.activate).performClick();
            // Waits for the progress message to be replaced by the result dialog.
            waitFor(() -> !"Activating license...".equals(dialogMessage()));
        } finally {
            server.stop(0);
        }
        assertEquals("This license expired or not found.", dialogMessage());
        // A refused code leaves the free licence.
        assertEquals(Constants.LICENSE_FREE, Prefs.getLicenseType(app));
    }

    @Test
    public void googlePlayPurchaseFailsAndRegistersNothing() {
        Prefs.setSetupState(app, false);
        UpgradeScreen upgrade = Robolectric.setupActivity(UpgradeScreen.class);
        upgrade.findViewById(R.id.upgrade_via_google_play).performClick();
        next(upgrade, UpgradeGooglePlay.class);
        idle();
        // Under Robolectric no payment can be made, so the purchase ends with this failure
        // message.
        assertEquals("Purchase of full_license failed: no payment is possible here.", dialogMessage());
        assertEquals(Constants.LICENSE_FREE, Prefs.getLicenseType(app));
        // -1 is the licence date when none was registered.
        assertEquals(-1, Prefs.getLicenseDate(app));
    }
}
