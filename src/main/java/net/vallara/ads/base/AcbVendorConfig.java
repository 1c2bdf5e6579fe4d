package net.vallara.ads.base;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One vendor entry of a placement's config: {"network": "...", "placementIds": ["..."],
 * "themeId": "...", "audio": true}. The network name also names the adapter class.
 */
public class AcbVendorConfig {
    private final String networkName;
    private final String[] placementIds;
    private final String themeId;
    private final boolean audioEnabled;
    /**
     * Null until setPlacement runs.
     */
    private String placement;
    /**
     * Stays 0 until setDefaults, so an ad never expires by default.
     */
    private int expireSeconds;

    protected AcbVendorConfig(String networkName, Map<String, ?> config) {
        this.networkName = networkName;
        Object ids = config.get("placementIds");
        // A missing or non-list "placementIds" gives an empty array rather than an error. Each
        // element is turned into text, so 123 becomes "123".
        List<?> idList = ids instanceof List ? (List<?>) ids : Collections.emptyList();
        placementIds = new String[idList.size()];
        for (int i = 0; i < placementIds.length; i++) {
            placementIds[i] = String.valueOf(idList.get(i));
        }
        // A missing or non-string themeId becomes "".
        themeId = config.get("themeId") instanceof String ? (String) config.get("themeId") : "";
        // Audio stays on unless the entry holds exactly the boolean false. A missing key, or the
        // text "false", leaves it on.
        audioEnabled = !Boolean.FALSE.equals(config.get("audio"));
    }

    public String getNetworkName() {
        return networkName;
    }

    /**
     * Returns the array itself, so changes made by a caller change this config.
     */
    public String[] getPlacementIds() {
        return placementIds;
    }

    public String getPlacementId() {
        // Gives "" when the entry lists no ids; ids after the first are ignored here.
        return placementIds.length > 0 ? placementIds[0] : "";
    }

    public String getThemeId() {
        return themeId;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    /** The app's placement (e.g. "Interstitial") this vendor entry serves. */
    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /** Seconds a loaded ad stays showable; 0 means it does not expire. */
    public int getExpireSeconds() {
        return expireSeconds;
    }

    /**
     * The adapter's defaults: how long an ad stays showable, in seconds, and two vendor tuning
     * values that this build does not use.
     */
    public void setDefaults(int expireSeconds, int vendorValue1, int vendorValue2) {
        this.expireSeconds = expireSeconds;
    }
}
