// Stand-in for Google Play billing (in-app billing helper classes). Nothing is bought here: setup
// succeeds, the inventory holds no purchase and a purchase fails. Only a test's own call to
// setOwnedPurchaseForTest gives the user an owned item. Results are posted on the main thread.
package com.torlabex.securalivemobilesecurity.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Both arguments are ignored here; Google Play's in-app billing helper keeps the key to check
     * the signature of each purchase.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the user owns this purchase until it is consumed; null clears all. */
    public static synchronized void setOwnedPurchaseForTest(Purchase purchase) {
        if (purchase == null) owned.clear(); else owned.put(purchase.getSku(), purchase);
    }

    /**
     * Setup never fails here; Google Play's helper gives a failed result when the billing service
     * cannot be bound or lacks in-app billing.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            for (Purchase purchase : owned.values()) inventory.addPurchase(purchase);
        }
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final boolean consumed;
        synchronized (IabHelper.class) {
            consumed = owned.remove(purchase.getSku()) != null;
        }
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, consumed
                        ? new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(IabResult.BILLING_RESPONSE_RESULT_ERROR, "Error consuming sku " + purchase.getSku()));
            }
        });
    }

    /**
     * Google Play's helper opens the purchase screen at this point.
     */
    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_ERROR,
                        "Purchase of " + sku + " failed: no payment is possible here."), null);
            }
        });
    }
}
