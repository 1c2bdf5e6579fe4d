/*
 * Holds the SKU, verification state and last verification time shared by purchase items;
 * isSubscription is true only when the SKU itself equals "subs", ignoring case.
 */
package net.vallara.internal.service.iap;

import net.vallara.service.purchase.PurchaseItem;

public abstract class BaseItem {
    protected String sku;

    protected PurchaseItem.VerifyState state;

    protected long lastVerifyTime;

    protected void setLastVerifyTime(long lastVerifyTime) {
        this.lastVerifyTime = lastVerifyTime;
    }

    protected void setState(PurchaseItem.VerifyState state) {
        this.state = state;
    }

    protected boolean isSubscription() {
        return "subs".equalsIgnoreCase(sku);
    }
}
