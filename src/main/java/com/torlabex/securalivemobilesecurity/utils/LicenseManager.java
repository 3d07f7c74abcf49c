/*
 * Restores a store purchase of the full_license product through IabHelper. start shows a progress
 * dialog, sets up billing and queries inventory. A purchase up to 365 days old is saved as a year
 * license dated at purchase time, and the listener is told once the user confirms a success
 * dialog; older purchases are consumed so they can be bought again. quietStart runs the same setup
 * and consume step with no progress dialog and no license write. context and mHelper are fields,
 * so one instance should serve one flow.
 */
package com.torlabex.securalivemobilesecurity.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.torlabex.securalivemobilesecurity.R;
import com.torlabex.securalivemobilesecurity.billing.IabHelper;
import com.torlabex.securalivemobilesecurity.billing.IabResult;
import com.torlabex.securalivemobilesecurity.billing.Inventory;
import com.torlabex.securalivemobilesecurity.billing.Purchase;

import java.util.Calendar;

public class LicenseManager {

    private Context context;
    private IabHelper mHelper;
    private OnLicenseRestoreListener listener;
    private ProgressDialog dialog;
    private final String SKU_FULL_LICENSE = "full_license";
    private final int RC_REQUEST = 10001;

    public interface OnLicenseRestoreListener {
        void onLicenseRestored();
    }

    /**
     * Both inventory listeners share this. On success it only closes the progress dialog, if there
     * is one, and leaves stored prefs alone. On failure it shows the failure dialog on the stored
     * context, even in the quiet flow.
     */
    private IabHelper.OnConsumeFinishedListener onConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            hideDialog();
            if (result.isFailure()) {
                Utils.showNeutralDialog(context, context.getString(R.string.license_restore_fail));
                return;
            }
        }
    };

    /**
     * This is the quiet counterpart of mGotInventoryListener. A failed query or a missing purchase
     * returns silently, and only an old purchase causes any action, namely a consume.
     */
    private IabHelper.QueryInventoryFinishedListener mInventoryListenerQuiet = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            // A null result means the account does not own this product.
            Purchase fullLicense = inventory.getPurchase(SKU_FULL_LICENSE);
            if (fullLicense == null) {
                return;
            }
            Calendar calendar = Calendar.getInstance();
            long time2Years = 365;
            // Days are floored to whole days. A purchase 365 days and 23 hours old gives 365 and
            // is kept; one 366 days old gives 366 and is consumed.
            long daysAfterInitialPurchase = (calendar.getTimeInMillis() - fullLicense.getPurchaseTime()) / Constants.ONE_DAY;
            // Purchases older than a year are consumed so they can be bought again
            if (daysAfterInitialPurchase > time2Years) {
                mHelper.consumeAsync(fullLicense, onConsumeFinishedListener);
            }
        }
    };

    /**
     * Handles the inventory query started by start.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            Purchase fullLicense = inventory.getPurchase(SKU_FULL_LICENSE);
            if (fullLicense == null) {
                // With no owned license, the progress dialog closes and the listener is never
                // called, so the setup screen stays open.
                hideDialog();
                return;
            }
            Calendar calendar = Calendar.getInstance();
            long time2Years = 365;
            long daysAfterInitialPurchase = (calendar.getTimeInMillis() - fullLicense.getPurchaseTime()) / Constants.ONE_DAY;
            if (daysAfterInitialPurchase > time2Years) {
                mHelper.consumeAsync(fullLicense, onConsumeFinishedListener);
            } else {
                hideDialog();
                // The saved date is the purchase time, not now. getLicenseEndString shows that
                // date as it is for year licenses.
                Prefs.registerLicense(context, fullLicense.getPurchaseTime(), Constants.LICENSE_YEAR);
                showNeutralDialog();
            }
        }
    };

    /**
     * Call this first: the callbacks use the context and listener it stores, and it creates the
     * dialog that hideDialog later closes.
     */
    public void start(Context context, OnLicenseRestoreListener listener) {
        this.context = context;
        this.listener = listener;
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.license_restore_dialog));
        dialog.show();
        String base64EncodedPublicKey = Constants.PUBLIC_KEY;

        mHelper = new IabHelper(context, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // Inventory is queried only after setup succeeds, so a failed setup ends the flow
                // here.
                if (result.isSuccess() && mHelper != null) {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }

    /**
     * Only the neutral button calls the listener, so closing the dialog with Back does not notify
     * it.
     */
    private void showNeutralDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.license_restore_success))
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        if (listener != null) {
                            listener.onLicenseRestored();
                        }
                    }
                }).create()
                .show();

    }

    /**
     * Does nothing when no dialog exists, as in quietStart, or when the dialog is already closed.
     */
    private void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Billing setup starts from a new background thread, and its result leads to
     * mInventoryListenerQuiet instead of the interactive listener.
     */
    public void quietStart(Context activity) {
        context = activity;
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String base64EncodedPublicKey = Constants.PUBLIC_KEY;

                mHelper = new IabHelper(context, base64EncodedPublicKey);
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        if (result.isSuccess() && mHelper != null) {
                            mHelper.queryInventoryAsync(mInventoryListenerQuiet);
                        }

                    }
                });
            }
        };
        new Thread(runnable).start();
    }
}
