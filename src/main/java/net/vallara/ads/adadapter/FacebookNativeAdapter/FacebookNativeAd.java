/*
 * Wraps a loaded Audience Network native ad as the library's NativeAd. Its title, subtitle, body
 * and call to action come from the ad's advertiser name, social context, body text and call to
 * action.
 */
package net.vallara.ads.adadapter.FacebookNativeAdapter;

import net.vallara.ads.base.AcbVendorConfig;
import net.vallara.ads.base.NativeAd;

/** A loaded Audience Network native ad. */
public class FacebookNativeAd extends NativeAd {
    private final com.facebook.ads.NativeAd nativeAd;

    FacebookNativeAd(AcbVendorConfig config, com.facebook.ads.NativeAd nativeAd) {
        super(config);
        this.nativeAd = nativeAd;
    }

    @Override
    public String getTitle() {
        // The advertiser name stands in as the title.
        return nativeAd.getAdvertiserName();
    }

    @Override
    public String getSubtitle() {
        return nativeAd.getAdSocialContext();
    }

    @Override
    public String getBody() {
        return nativeAd.getAdBodyText();
    }

    @Override
    public String getCallToAction() {
        return nativeAd.getAdCallToAction();
    }

    /** Audience Network draws its icon itself and gives no URL. */
    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public void onDestroy() {
        // Passes the wrapper's end of life on to the SDK ad it holds.
        nativeAd.destroy();
    }
}
