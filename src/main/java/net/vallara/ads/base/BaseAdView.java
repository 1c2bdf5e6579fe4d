package net.vallara.ads.base;

import android.content.Context;
import android.util.Size;
import android.view.View;

/** An ad delivered as a view, placed by an express container. */
public abstract class BaseAdView extends AdEvent {

    protected BaseAdView(AcbVendorConfig config) {
        super(config);
    }

    public abstract View createView(Context context);

    /** Called when the ad's content changes; the views here bind once, so nothing is redone. */
    protected void refreshView() {
    }

    /**
     * Subclasses free vendor resources here; onDestroy is the public way in.
     */
    protected void release() {
    }

    public void onDestroy() {
        release();
    }

    /** The size the config asked for; 0x0 when it named none. */
    public Size getAdSize() {
        // Only an ExpressAdConfig carries a size. Any other config, or an express one built
        // without an ExpressAdSpec, gives 0x0.
        if (getConfig() instanceof ExpressAdConfig) {
            ExpressAdConfig config = (ExpressAdConfig) getConfig();
            return new Size(config.getWidth(), config.getHeight());
        }
        return new Size(0, 0);
    }
}
