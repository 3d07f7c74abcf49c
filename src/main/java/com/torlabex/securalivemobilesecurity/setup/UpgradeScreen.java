/*
 * Presents the license choice screen used during setup and again later. On first launch it starts
 * a LicenseManager restore, so a store purchase found there ends setup through onLicenseRestored;
 * on later visits the skip option is hidden. The skip button saves the free license type and ends
 * setup. The code and store buttons open their own activities. The trial button opens UpgradeTrial
 * unless isTrialExpired reports that more than thirty days have passed.
 */
package com.torlabex.securalivemobilesecurity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torlabex.securalievmobilesecuritypaid.setup.UpgradeCode;
import com.torlabex.securalivemobilesecurity.R;
import com.torlabex.securalivemobilesecurity.utils.Constants;
import com.torlabex.securalivemobilesecurity.utils.LicenseManager;
import com.torlabex.securalivemobilesecurity.utils.Prefs;
import com.torlabex.securalivemobilesecurity.utils.Utils;

import java.util.Calendar;

public class UpgradeScreen extends Activity implements LicenseManager.OnLicenseRestoreListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trial);
        // FIRST_LAUNCH reads as true until Prefs.setSetupState stores false, so a restore is tried
        // on every visit until setup is marked done.
        boolean isFirstLaunch = Prefs.isFirstLaunch(this);
        if (isFirstLaunch) {
            LicenseManager manager = new LicenseManager();
            // Passing this as the listener means a restored purchase reaches onLicenseRestored
            // only after the user confirms the success dialog.
            manager.start(this, this);
        } else {
            findViewById(R.id.btn_skip).setVisibility(View.GONE);
            findViewById(R.id.skip_textview).setVisibility(View.GONE);
        }
        // A user already on a trial does not get the trial option again.
        if (Prefs.getLicenseType(this) == Constants.LICENSE_TRIAL) {
            findViewById(R.id.upgrade_trial).setVisibility(View.GONE);
            findViewById(R.id.upgrade_trial_divider).setVisibility(View.GONE);
        }

        findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the type is written, so any earlier license date stays stored.
                Prefs.setLicenseType(UpgradeScreen.this, Constants.LICENSE_FREE);
                Intent setupCompleted = new Intent(UpgradeScreen.this, SetupCompleted.class);
                // CLEAR_TASK together with NEW_TASK drops this screen and the rest of setup from
                // the back stack, so Back from SetupCompleted cannot return here.
                setupCompleted.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(setupCompleted);
                finish();
            }
        });
        findViewById(R.id.upgrade_using_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UpgradeScreen.this, UpgradeCode.class));
            }
        });
        findViewById(R.id.upgrade_via_google_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UpgradeScreen.this, UpgradeGooglePlay.class));
            }
        });
        findViewById(R.id.upgrade_trial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTrialExpired()) {
                    Utils.showNeutralDialog(UpgradeScreen.this, "Your trial has expired. Please purchase full license to use additional features");
                } else {
                    startActivity(new Intent(UpgradeScreen.this, UpgradeTrial.class));
                }
            }
        });
    }

    /**
     * If the stored type is free, this registers a trial dated now and returns false, so the first
     * click starts a trial record and then opens UpgradeTrial, which registers again. For any
     * other type, including full or year, it compares whole elapsed days with 30. A date 31 days
     * and one hour ago gives 31 and counts as expired; exactly 30 days gives 30 and does not.
     */
    private boolean isTrialExpired() {
        try {
            boolean isExpired = false;
            Calendar calendar = Calendar.getInstance();
            int licenceType = Prefs.getLicenseType(this);
            if (licenceType == Constants.LICENSE_FREE) {
                Prefs.registerLicense(this, calendar.getTimeInMillis(), Constants.LICENSE_TRIAL);
            } else {
                long current = calendar.getTimeInMillis();
                long dateMillis = Prefs.getLicenseDate(this);
                // Integer division floors to whole days. If no date was ever stored,
                // getLicenseDate gives -1, so diff is roughly the days since the epoch and the
                // trial counts as expired.
                long diff = (current - dateMillis) / Constants.ONE_DAY;
                if (diff > 30) {
                    isExpired = true;
                }
            }
            return isExpired;
        }catch (Exception e) {
            // Any exception reads as not expired, so the trial screen still opens.
            return false;
        }
    }

    /**
     * This ends setup the same way as the skip button, but it keeps the license type that the
     * restore just saved.
     */
    @Override
    public void onLicenseRestored() {
        Intent setupCompleted = new Intent(this, SetupCompleted.class);
        setupCompleted.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(setupCompleted);
        finish();
    }
}
