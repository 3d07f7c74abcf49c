/*
 * Offers the ways to leave the free tier: skip to stay free, enter a license code, buy through
 * Google Play, or start a trial. On first launch it also starts LicenseManager, which may restore
 * an earlier purchase and then call onLicenseRestored to jump straight to setup completion. On
 * later launches the skip option is hidden instead. The trial button first consults
 * isTrialExpired, which reads the stored license type and date from Prefs.
 */
package com.torlabex.securalievmobilesecuritypaid.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torlabex.securalievmobilesecuritypaid.R;
import com.torlabex.securalievmobilesecuritypaid.utils.Constants;
import com.torlabex.securalievmobilesecuritypaid.utils.LicenseManager;
import com.torlabex.securalievmobilesecuritypaid.utils.Prefs;
import com.torlabex.securalievmobilesecuritypaid.utils.Utils;
import com.torlabex.securalivemobilesecurity.setup.SetupCompleted;
import com.torlabex.securalivemobilesecurity.setup.UpgradeGooglePlay;

import java.util.Calendar;

public class UpgradeScreen extends Activity implements LicenseManager.OnLicenseRestoreListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trial);

        if (!Prefs.isFirstLaunch(UpgradeScreen.this)) {
            findViewById(R.id.btn_skip).setVisibility(View.GONE);
            findViewById(R.id.skip_textview).setVisibility(View.GONE);
        } else {
            new LicenseManager().start(this, this);
        }

        // A user already on a trial does not see the trial option or its divider again.
        if (Prefs.getLicenseType(this) == Constants.LICENSE_TRIAL) {
            findViewById(R.id.upgrade_trial).setVisibility(View.GONE);
            findViewById(R.id.upgrade_trial_divider).setVisibility(View.GONE);
        }

        findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping records LICENSE_FREE before clearing the task and opening
                // SetupCompleted.
                Prefs.setLicenseType(UpgradeScreen.this, Constants.LICENSE_FREE);
                Intent detailIntent  = new Intent(UpgradeScreen.this, SetupCompleted.class);
                detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(detailIntent);
                UpgradeScreen.this.finish();
            }
        });

        findViewById(R.id.upgrade_using_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UpgradeScreen.this, UpgradeCode.class));
            }
        });

        findViewById(R.id.upgrade_via_google_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UpgradeScreen.this, UpgradeGooglePlay.class));
            }
        });
        findViewById(R.id.upgrade_trial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isTrialExpired()) {
                    Utils.showNeutralDialog(UpgradeScreen.this, "Your trial has expired. Please purchase full license to use additional features");
                } else {
                    startActivity(new Intent(UpgradeScreen.this, UpgradeTrial.class));
                }
            }
        });


    }

    /**
     * For a free license this registers a trial starting now and answers not expired. Otherwise it
     * counts whole days since the stored license date and answers expired only above 30, so 31
     * days is expired while 30 is not. Any exception yields not expired.
     */
    private boolean isTrialExpired() {
        boolean expired = true;
        try {
            Calendar calendar = Calendar.getInstance();
            int licenceType  = Prefs.getLicenseType(this);
            if (licenceType == Constants.LICENSE_FREE) {
                Prefs.registerLicense(this, calendar.getTimeInMillis(), Constants.LICENSE_TRIAL);
            } else {
                // Integer division by ONE_DAY truncates, so 30 days and 23 hours counts as 30 and
                // is still not expired.
                long days = (calendar.getTimeInMillis() - Prefs.getLicenseDate(this)) / Constants.ONE_DAY;
                if (days > 30) {
                    return expired;
                }
            }
            expired = false;
        }  catch (Exception ignore) {
            expired = false;
        }
        return expired;
    }


    /**
     * Called by LicenseManager after the user confirms its restore dialog. It clears the task so
     * the setup screens cannot be returned to.
     */
    @Override
    public void onLicenseRestored() {
        Intent detailIntent  = new Intent(this, SetupCompleted.class);
        detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(detailIntent);
        finish();
    }
}
