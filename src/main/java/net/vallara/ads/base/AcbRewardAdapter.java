package net.vallara.ads.base;

import android.content.Context;

/** An adapter for rewarded videos; loads the same way as the interstitial adapters. */
public abstract class AcbRewardAdapter extends AcbInterstitialAdapter {

    /**
     * Rewarded adapters take the interstitial load path unchanged; only the type differs.
     */
    protected AcbRewardAdapter(Context context, AcbVendorConfig params) {
        super(context, params);
    }
}
