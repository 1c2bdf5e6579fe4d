/*
 * Runs one load as a chain of vendor attempts. load builds an iterator over the config's units,
 * and an anonymous LoadListener drives it: each adapter's callback calls next() to try the
 * following unit or to finish. The listener's count of received ads and its last error are the
 * state that one chain shares. A unit whose adapter cannot be made is skipped and recorded as
 * ADAPTER_NOT_FOUND, and createAdapter finds adapters by reflection, so each network name must
 * match a class that has a (Context, AcbVendorConfig) constructor.
 */
package net.vallara.ads.core;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbVendorConfig;
import net.vallara.ads.base.AdEvent;
import net.vallara.ads.base.AdUnitConfig;
import net.vallara.ads.base.ErrorFactory;
import net.vallara.ads.common.error.AdError;
import net.vallara.ads.common.utils.AcbError;
import net.vallara.ads.common.utils.Logger;

/**
 * Loads ads for one placement: tries the config's vendor entries in order until enough ads
 * arrived. The adapter of a network "X" is net.vallara.ads.adadapter.XAdapter.XAdapter.
 */
public class AdInstance {
    private final Context context;
    private final AdConfig config;

    public AdInstance(Context context, AdConfig config) {
        this.context = context;
        this.config = config;
    }

    /** Ends with exactly one onAdFinished: null once any ad arrived, else the last error. */
    void load(final AdRequest request, final int count, final AdRequest.Listener listener) {
        // The listener captures this iterator, so each load call walks its own iterator from the
        // first unit.
        final Iterator<AdUnitConfig> units = config.buildAds().iterator();
        new AcbAdapter.LoadListener() {
            private int received;
            // Starts as NO_FILL, so a config with no units, or a count of zero or less, finishes
            // with this error.
            private AdError lastError = ErrorFactory.create(ErrorFactory.NO_FILL);

            void next() {
                // Stops once received reaches count. For example, count 3 with a first vendor
                // giving 2 goes on to the second vendor, which may give more than the 1 still
                // needed, because adapters are not told the count.
                while (received < count && units.hasNext()) {
                    AcbAdapter adapter = createAdapter(units.next());
                    if (adapter != null) {
                        adapter.load(this);
                        // Returns after starting one adapter, and the chain resumes only from that
                        // adapter's onAdsLoaded or onLoadFailed; until one of them is called,
                        // onAdFinished is not sent.
                        return;
                    }
                    lastError = ErrorFactory.create(ErrorFactory.ADAPTER_NOT_FOUND);
                }
                if (listener != null) {
                    listener.onAdFinished(request, received > 0 ? null : lastError);
                }
            }

            @Override
            public void onAdsLoaded(AcbAdapter adapter, List<AdEvent> ads) {
                // An empty list adds zero, so the empty batch is still forwarded and the next
                // vendor is tried.
                received += ads.size();
                if (listener != null) {
                    listener.onAdReceived(request, ads);
                }
                next();
            }

            @Override
            public void onLoadFailed(AcbAdapter adapter, AcbError error) {
                // Only the latest failure is kept, so a fully failed chain reports the last
                // vendor's error.
                lastError = error;
                next();
            }
        }.next();
    }

    private AcbAdapter createAdapter(AcbVendorConfig unit) {
        String name = unit.getNetworkName();
        try {
            Class<?> adapterClass = Class.forName("net.vallara.ads.adadapter." + name + "Adapter." + name + "Adapter");
            // A missing class, a missing constructor, a constructor that throws or a class that is
            // not an AcbAdapter all give null, which next() treats as a skipped unit.
            return (AcbAdapter) adapterClass.getConstructor(Context.class, AcbVendorConfig.class).newInstance(context, unit);
        } catch (ReflectiveOperationException | ClassCastException e) {
            Logger.error("AdInstance", "no adapter for network " + name + ": " + e);
            return null;
        }
    }
}
