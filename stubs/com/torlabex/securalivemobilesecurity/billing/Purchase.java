// Stand-in for Google Play billing (in-app billing helper classes): one owned item.
package com.torlabex.securalivemobilesecurity.billing;

public class Purchase {

    private final String sku;
    private final long purchaseTime;

    public Purchase(String sku, long purchaseTime) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
