package net.vallara.ads.base;

import java.util.Map;

/** A vendor config built from one entry of a placement's ad list. */
public class AdUnitConfig extends AcbVendorConfig {

    /**
     * Adds nothing to the base config; ExpressAdConfig extends it to carry a size.
     */
    protected AdUnitConfig(String networkName, Map<String, ?> config) {
        super(networkName, config);
    }
}
