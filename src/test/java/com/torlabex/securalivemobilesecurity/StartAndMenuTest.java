/*
 * Robolectric tests of app start, the main menu, the info screen, licence expiry and reboot. Every
 * test starts with setup marked done and builds its state through Prefs, IkarusPassword or the
 * shared helpers takeTrial and dialogMessage, which SetupAndUpgradeTest also uses. It then opens a
 * screen and reads the result from the next recorded activity start, the latest alert dialog or
 * the notifications. Expiry is driven by registering a licence dated further back and opening the
 * menu. The menu's check finishes asynchronously, so its outcome is polled with
 * MalwareTestSupport.waitFor.
 */
package com.torlabex.securalivemobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ikarussecurity.android.theftprotection.IkarusPassword;
import com.torlabex.securalivemobilesecurity.database.MSecureDBHelper;
import com.torlabex.securalivemobilesecurity.billing.IabHelper;
import com.torlabex.securalivemobilesecurity.core.AdminReceiver;
import com.torlabex.securalivemobilesecurity.billing.Purchase;
import com.torlabex.securalivemobilesecurity.core.MSecureScanListener;
import com.torlabex.securalivemobilesecurity.services.DetectorService;
import com.torlabex.securalivemobilesecurity.services.LockScreenActivity;
import com.torlabex.securalivemobilesecurity.setup.UpgradeScreen;
import com.torlabex.securalivemobilesecurity.setup.UpgradeTrial;
import com.torlabex.securalivemobilesecurity.utils.Constants;
import com.torlabex.securalivemobilesecurity.utils.DateUtils;
import com.torlabex.securalivemobilesecurity.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


/** Jobs of the start, the main menu, the info screen, licence expiry and reboot. */
@RunWith(RobolectricTestRunner.class)
public class StartAndMenuTest {

    /**
     * Set afresh in setUp for each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // False marks setup as finished, so screens behave as they do after the first launch.
        Prefs.setSetupState(app, false);
    }

    /**
     * Message of the most recent alert dialog, or null if none was shown; static so other test
     * classes can use it.
     */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Pops one recorded activity start; null when nothing more was started.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Takes the trial the way a user does: main menu → upgrade → trial → accept. */
    static void takeTrial(Context context) {
        Activity upgrade = Robolectric.setupActivity(UpgradeScreen.class);
        // The trial screen is built directly instead of following the started intent, so the path
        // runs without the menu; the assertion confirms the licence switched.
        upgrade.findViewById(R.id.upgrade_trial).performClick();
        Activity trial = Robolectric.setupActivity(UpgradeTrial.class);
        trial.findViewById(R.id.btn_accept).performClick();
        assertEquals(Constants.LICENSE_TRIAL, Prefs.getLicenseType(context));
    }

    @Test
    public void launcherWithoutLockGoesToMainMenuAndShowsProtectedNotification() throws Exception {
        Activity screen = AppStart.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(screen instanceof MSecureActivity);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted is expected to be the protection status one.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Protected by TorlaBex", shadowOf(n).getContentTitle().toString());
    }

    @Test
    public void appLockAsksThePassword() {
        IkarusPassword.savePassword(app, "secret1");
        Prefs.setLocked(app, true);
        LockScreen lock = Robolectric.setupActivity(LockScreen.class);
        // The lock screen starts nothing until the right password is entered.
        assertEquals(null, nextStarted());
        ((EditText) lock.findViewById(R.id.password)).setText("wrong");
        lock.findViewById(R.id.unlock).performClick();
        // A wrong password only shows an error dialog and leaves the user on the lock screen.
        assertEquals("Entered password is wrong. Please fill password once again", dialogMessage());
        assertEquals(null, nextStarted());
        ((EditText) lock.findViewById(R.id.password)).setText("secret1");
        lock.findViewById(R.id.unlock).performClick();
        assertEquals(MSecureActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Opened with the "notification" extra, the same unlock leads to the antivirus screen
        // instead of the menu.
        LockScreen fromNotification = Robolectric.buildActivity(LockScreen.class,
                new Intent(app, LockScreen.class).putExtra("notification", true)).setup().get();
        ((EditText) fromNotification.findViewById(R.id.password)).setText("secret1");
        fromNotification.findViewById(R.id.unlock).performClick();
        assertEquals(AntivirusActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private void clickMenu(Activity menu, int id) {
        ((ViewGroup) menu.findViewById(id)).getChildAt(0).performClick();
    }

    @Test
    public void mainMenuItemsOpenTheirScreensAndFreeLicenceBlocksPaidOnes() {
        MSecureActivity menu = Robolectric.setupActivity(MSecureActivity.class);
        // Drains any start made while the menu was created, so each loop check sees only the
        // click's activity.
        nextStarted();
        int[] ids = {R.id.mainMenuAntiVirus, R.id.mainMenuObservation, R.id.mainMenuUpdate, R.id.mainMenuInfo,
                R.id.mainMenuUpgrade};
        Class<?>[] screens = {AntivirusActivity.class, Monitoring.class, Update.class, Info.class, UpgradeScreen.class};
        for (int i = 0; i < ids.length; i++) {
            clickMenu(menu, ids[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // On the free licence the paid items show the refusal dialog and open nothing; reset drops
        // the previous dialog so each message belongs to this click.
        for (int id : new int[]{R.id.mainMenuWebFilter, R.id.mainMenuTheftProtection, R.id.mainMenuSmsFilter}) {
            ShadowAlertDialog.reset();
            clickMenu(menu, id);
            assertEquals("Unavailable in free version.", dialogMessage());
            assertEquals(null, nextStarted());
        }
        takeTrial(app);
        int[] paid = {R.id.mainMenuWebFilter, R.id.mainMenuTheftProtection, R.id.mainMenuSmsFilter};
        Class<?>[] paidScreens = {URLFilter.class, TheftProtection.class, SMSBlacklist.class};
        // Drains the activity started while taking the trial before the paid items are checked.
        nextStarted();
        for (int i = 0; i < paid.length; i++) {
            clickMenu(menu, paid[i]);
            assertEquals(paidScreens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void footerShowsLastFullScanAndLicenceEnd() {
        long now = DateUtils.getCurrentDateMillis();
        // Records a full scan now so the footer has a date to show.
        new MSecureDBHelper(app).setLastActionDate(MSecureScanListener.Actions.FULL_SCAN, now);
        takeTrial(app);
        MSecureActivity menu = Robolectric.setupActivity(MSecureActivity.class);
        assertEquals(DateUtils.getFormattedDateForFooter(now), ((TextView) menu.findViewById(R.id.version)).getText().toString());
        assertEquals(Prefs.getLicenseEndString(app), ((TextView) menu.findViewById(R.id.valid_until_footer)).getText().toString());
        // Checks the end string is more than a dash, so the equality above compares real end
        // dates.
        assertFalse("-".equals(Prefs.getLicenseEndString(app)));
    }

    @Test
    public void uninstallAsksThePasswordThenTheSystem() {
        IkarusPassword.savePassword(app, "secret1");
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Makes the app an active device admin, the state uninstall protection relies on.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        MSecureActivity menu = Robolectric.setupActivity(MSecureActivity.class);
        clickMenu(menu, R.id.mainMenuUninstall);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("secret1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog's button before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent uninstall = nextStarted();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + app.getPackageName(), uninstall.getDataString());
        // Admin rights are removed before the system uninstall is asked for, since Android won't
        // uninstall an app that is an active device admin.
        assertFalse(AdminReceiver.isDeviceAdmin(app));
    }

    @Test
    public void infoShowsVersionAndLicence() {
        Info info = Robolectric.setupActivity(Info.class);
        // Only the end of the version text is checked, so the label before the number doesn't
        // matter.
        assertTrue(((TextView) info.findViewById(R.id.version)).getText().toString().endsWith(" 1.0"));
        assertEquals("Free license", ((TextView) info.findViewById(R.id.license_text)).getText().toString());
        takeTrial(app);
        info = Robolectric.setupActivity(Info.class);
        assertEquals("Trial license expires on", ((TextView) info.findViewById(R.id.license_text)).getText().toString());
        assertEquals(Prefs.getLicenseEndString(app), ((TextView) info.findViewById(R.id.valid_until)).getText().toString());
    }

    @Test
    public void expiredTrialFallsBackToFreeAtStart() throws Exception {
        takeTrial(app);
        // Moves the licence start back 31 days; against a 30-day trial that is one day past the
        // end, so the start check drops to free and shows the expiry dialog.
        Prefs.registerLicense(app, Prefs.getLicenseDate(app) - 31 * Constants.ONE_DAY, Constants.LICENSE_TRIAL);
        Robolectric.setupActivity(MSecureActivity.class);
        MalwareTestSupport.waitFor(() -> Prefs.getLicenseType(app) == Constants.LICENSE_FREE);
        assertEquals(app.getString(R.string.trial_license_expired), dialogMessage());
    }

    @Test
    public void restoredFullLicenceHasAllUpgradesAndExpiresAfterAYear() throws Exception {
        // An owned purchase dated now, restored as on first launch because the next line marks
        // setup unfinished.
        IabHelper.setOwnedPurchaseForTest(new Purchase("full_license", DateUtils.getCurrentDateMillis()));
        Prefs.setSetupState(app, true);
        Robolectric.setupActivity(UpgradeScreen.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared once the restore has run, so later screens don't restore it again.
        IabHelper.setOwnedPurchaseForTest(null);
        assertEquals(Constants.LICENSE_YEAR, Prefs.getLicenseType(app));
        Prefs.setSetupState(app, false);

        MSecureActivity menu = Robolectric.setupActivity(MSecureActivity.class);
        clickMenu(menu, R.id.mainMenuUpgrade);
        // With every upgrade owned, the upgrade item shows a dialog and opens nothing.
        assertEquals("You've already got all upgrades", dialogMessage());
        assertEquals(null, nextStarted());

        // 366 days back is past one year, so the next start drops to the free licence.
        Prefs.registerLicense(app, Prefs.getLicenseDate(app) - 366 * Constants.ONE_DAY, Constants.LICENSE_YEAR);
        Robolectric.setupActivity(MSecureActivity.class);
        MalwareTestSupport.waitFor(() -> Prefs.getLicenseType(app) == Constants.LICENSE_FREE);
        assertEquals(app.getString(R.string.full_license_expired), dialogMessage());
    }

    @Test
    public void recentTrialStaysAtStart() throws Exception {
        takeTrial(app);
        // 29 days back is still inside the 30-day trial.
        Prefs.registerLicense(app, Prefs.getLicenseDate(app) - 29 * Constants.ONE_DAY, Constants.LICENSE_TRIAL);
        Robolectric.setupActivity(MSecureActivity.class);
        // Nothing is expected to change, so there is no condition to poll: the test sleeps, then
        // runs pending main-thread work, before checking the trial is kept.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Constants.LICENSE_TRIAL, Prefs.getLicenseType(app));
    }

    private void reboot() {
        // Sends the boot broadcast and runs the main-looper work it queues.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rebootBringsBackNotificationAndLock() {
        reboot();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a lock, a boot reposts the single status notification and starts no activity.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals(null, nextStarted());

        // apply() updates the in-memory preferences at once, so the broadcast below already sees
        // the lock.
        app.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.PREFS_PHONE_LOCKED, true).apply();
        reboot();
        // A phone locked at boot reopens the lock screen and starts DetectorService.
        assertEquals(LockScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(DetectorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
