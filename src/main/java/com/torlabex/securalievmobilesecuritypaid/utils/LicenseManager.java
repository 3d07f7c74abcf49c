/*
 * Restores or consumes a Google Play purchase of the full_license item through IabHelper. start
 * shows a progress dialog, sets up billing and queries inventory. For a purchase at most 365 days
 * old it stores a LICENSE_YEAR license dated at the purchase time and shows a success dialog whose
 * OK calls the listener, while an older purchase is consumed instead. quietStart runs the same
 * setup without any UI and only consumes purchases older than a year. Both paths write the shared
 * mHelper and context fields that the listeners read.
 */
package com.torlabex.securalievmobilesecuritypaid.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.torlabex.securalievmobilesecuritypaid.R;
import com.torlabex.securalivemobilesecurity.billing.IabHelper;
import com.torlabex.securalivemobilesecurity.billing.IabResult;
import com.torlabex.securalivemobilesecurity.billing.Inventory;
import com.torlabex.securalivemobilesecurity.billing.Purchase;

import java.util.Calendar;

public class LicenseManager {

    private final String SKU_FULL_LICENSE 		= "full_license";
    private final int RC_REQUEST = 10001;
    private ProgressDialog dialog;
    private OnLicenseRestoreListener listener;
    private Context context;
    private IabHelper mHelper;


    /**
     * Needs a Context that can show dialogs, since the ProgressDialog appears at once and is
     * dismissed only by the inventory or consume callbacks.
     */
    public void start(Context context, OnLicenseRestoreListener listener) {
        this.context = context;
        this.listener = listener;
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.license_restore_dialog));
        dialog.show();
        mHelper = new IabHelper(context, Constants.PUBLIC_KEY);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            // Inventory is queried only when billing setup succeeds.
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    if (mHelper == null) return;
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }

    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        // No purchase simply hides the dialog, and a found purchase is aged in whole days from its
        // purchase time. For example, a purchase 400 days old gives 400, which is over 365, so it
        // is consumed. One 100 days old gives 100, so it is registered.
        @Override public void onQueryInventoryFinished(IabResult result,
                                                       Inventory inventory) {
            if (mHelper == null) return;

            if (!result.isFailure()) {
                Purchase premiumPurchase = inventory.getPurchase(SKU_FULL_LICENSE);

                if ( premiumPurchase != null) {
                    Calendar cal = Calendar.getInstance();
                    long timestamp = (cal.getTimeInMillis() - premiumPurchase.getPurchaseTime()) / Constants.ONE_DAY;
                    // A purchase older than a year is consumed instead of restored
                    if (timestamp > 365) {
                        mHelper.consumeAsync(premiumPurchase, onConsumeFinishedListener);
                    } else {
                        hideDialog();
                        // The stored license date is the purchase time, not the current time.
                        Prefs.registerLicense(context, premiumPurchase.getPurchaseTime(), Constants.LICENSE_YEAR);
                        showNeutralDialog();
                    }
                } else {
                    hideDialog();
                }

            }
        }
    };

    /**
     * Shared by both paths. It hides the progress dialog and shows a failure message only when
     * consuming fails; a successful consume shows nothing.
     */
    private IabHelper.OnConsumeFinishedListener onConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            hideDialog();
            if (result.isFailure()) {
                Utils.showNeutralDialog(context, context.getString(R.string.license_restore_fail));
            }
        }
    };



    private void showNeutralDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.license_restore_success))
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (listener != null) {
                            listener.onLicenseRestored();
                        }
                    }
                })
                .create().show();
    }

    /**
     * The null check matters because quietStart never creates the progress dialog, yet its consume
     * callback calls this method.
     */
    private void hideDialog() {
        if (dialog!= null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface OnLicenseRestoreListener {
        public void onLicenseRestored();
    }

    /**
     * Billing setup starts on a new background thread. Results arrive through
     * mInventoryListenerQuiet, which shows no dialog except after a failed consume.
     */
    public void quietStart(Context context) {
        this.context = context;
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                mHelper = new IabHelper(context, Constants.PUBLIC_KEY);
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (result.isSuccess()) {
                            if (mHelper == null) return;
                            mHelper.queryInventoryAsync(mInventoryListenerQuiet);
                        }
                    }
                });
            }
        };
        new Thread(r).start();
    }

    private IabHelper.QueryInventoryFinishedListener mInventoryListenerQuiet
            = new IabHelper.QueryInventoryFinishedListener() {
        @Override public void onQueryInventoryFinished(IabResult result,
                                                       Inventory inventory) {
            if (mHelper == null) return;

            if (!result.isFailure()) {
                Purchase premiumPurchase = inventory.getPurchase(SKU_FULL_LICENSE);

                if (premiumPurchase != null) {
                    Calendar cal = Calendar.getInstance();
                    long timestamp =  (cal.getTimeInMillis() - premiumPurchase.getPurchaseTime()) / Constants.ONE_DAY;
                    // Unlike the visible path, a purchase of 365 days or less is left alone here
                    // and nothing is stored in Prefs.
                    if (timestamp > 365) {
                        mHelper.consumeAsync(premiumPurchase, onConsumeFinishedListener);
                    }
                }
            }
        }
    };
}
