package net.vallara.ads.adadapter.FacebookNativeAdapter;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import java.util.Collections;

import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbVendorConfig;
import net.vallara.ads.base.AdEvent;
import net.vallara.ads.base.ErrorFactory;

/**
 * Bridges Audience Network native ads (network "FacebookNative") into the express ad flow; the
 * first placement id is the Audience Network placement.
 */
public class FacebookNativeAdapter extends AcbAdapter {

    public FacebookNativeAdapter(Context context, AcbVendorConfig params) {
        super(context, params);
    }

    /** Audience Network starts with its first request; there is no separate start-up. */
    @Override
    protected boolean isSDKReady() {
        // So load skips initializeSDK and calls onLoad directly.
        return true;
    }

    @Override
    public void onLoad() {
        // Without a placement the load fails at once; ids after the first are ignored.
        if (acbAdapterParams.getPlacementIds().length < 1) {
            notifyLoadFailed(ErrorFactory.create(ErrorFactory.PLACEMENT_ID_EMPTY));
            return;
        }
        final com.facebook.ads.NativeAd nativeAd = new com.facebook.ads.NativeAd(context, acbAdapterParams.getPlacementIds()[0]);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // One ad per load, wrapping the same NativeAd that was loaded.
                notifyAdsLoaded(Collections.<AdEvent>singletonList(new FacebookNativeAd(acbAdapterParams, nativeAd)));
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // The vendor's message is kept; Audience Network's error code is not passed on.
                notifyLoadFailed(ErrorFactory.createVendorError("FacebookNative", error.getErrorMessage()));
            }
        });
        // The listener above ends the load with its single success or failure.
        nativeAd.loadAd();
    }
}
