/*
 * Adapter base that turns a vendor manager's load callbacks into adapter results: a load success
 * wraps one ad made by createAd in a single-element list, and a failure passes the error on
 * unchanged.
 */
package net.vallara.ads.base;

import android.content.Context;

import java.util.Collections;

import net.vallara.ads.common.utils.AcbError;

/** An adapter whose vendor manager loads by placement; each load yields one vendor ad. */
public abstract class AcbInterstitialAdapter extends AcbAdapter implements AcbVendorManager.AdapterListener {

    protected AcbInterstitialAdapter(Context context, AcbVendorConfig params) {
        super(context, params);
    }

    public abstract AcbVendorManager.AdListener createAd(AcbVendorConfig adapterParams);

    @Override
    public void onVendorAdLoaded() {
        // The object createAd returns must also be an AdEvent, or this cast throws
        // ClassCastException.
        notifyAdsLoaded(Collections.singletonList((AdEvent) createAd(acbAdapterParams)));
    }

    @Override
    public void onVendorAdLoadFailed(AcbError error) {
        notifyLoadFailed(error);
    }
}
