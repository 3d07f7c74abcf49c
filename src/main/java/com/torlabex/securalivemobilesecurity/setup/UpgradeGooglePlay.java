/*
 * Starts an in-app purchase of the full licence as soon as the screen opens. IabHelper is set up
 * with the public key, and once setup succeeds the purchase flow is launched for the full_license
 * SKU. The result comes back to mPurchaseFinishedListener. It records the licence from the
 * purchase time and Constants.LICENSE_YEAR, then opens SetupCompleted in a fresh task. A setup or
 * purchase failure only shows a dialog with its message and leaves this screen open.
 */
package com.torlabex.securalivemobilesecurity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torlabex.securalivemobilesecurity.R;
import com.torlabex.securalivemobilesecurity.billing.IabHelper;
import com.torlabex.securalivemobilesecurity.billing.IabResult;
import com.torlabex.securalivemobilesecurity.billing.Purchase;
import com.torlabex.securalivemobilesecurity.utils.Constants;
import com.torlabex.securalivemobilesecurity.utils.Prefs;
import com.torlabex.securalivemobilesecurity.utils.Utils;

/**
 * Buys the full licence through Google Play billing.
 */
public class UpgradeGooglePlay extends Activity {

    private final String SKU_FULL_LICENSE = "full_license";
    /**
     * Request code handed to launchPurchaseFlow to tag the result of the purchase activity.
     */
    private final int RC_REQUEST = 10001;
    private IabHelper mHelper;

    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                Utils.showNeutralDialog(UpgradeGooglePlay.this, result.getMessage());
                return;
            }
            // A purchase of any other SKU is ignored and the screen stays where it is.
            if (purchase.getSku().equals(SKU_FULL_LICENSE)) {
                Prefs.registerLicense(UpgradeGooglePlay.this, purchase.getPurchaseTime(), Constants.LICENSE_YEAR);
                Intent setupCompleted = new Intent(UpgradeGooglePlay.this, SetupCompleted.class);
                // CLEAR_TASK together with NEW_TASK drops every activity of the current task, so
                // Back from SetupCompleted cannot lead into the setup or purchase screens.
                setupCompleted.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(setupCompleted);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_google_play);
        mHelper = new IabHelper(this, Constants.PUBLIC_KEY);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    Utils.showNeutralDialog(UpgradeGooglePlay.this, result.getMessage());
                    return;
                }
                // The purchase is launched from inside the setup callback, so it only runs after
                // setup has reported success.
                mHelper.launchPurchaseFlow(UpgradeGooglePlay.this, SKU_FULL_LICENSE, RC_REQUEST, mPurchaseFinishedListener);
            }
        });
    }
}
