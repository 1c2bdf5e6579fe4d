package net.vallara.ads.core;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Makes a placement's AdInstance from its config; only activated placements serve ads. */
public abstract class AdProvider {
    private final Set<String> activePlacements = new HashSet<>();

    public synchronized void setActivePlacements(String... placements) {
        // Placements only accumulate: earlier ones stay active and duplicates are ignored.
        activePlacements.addAll(Arrays.asList(placements));
    }

    /** A fresh instance for the placement, or null when it has no config or is not active. */
    public AdInstance getAd(Context context, String placement) {
        // getConfig runs outside the lock; only the active check and the construction are
        // synchronized.
        return createAd(context, getConfig(placement));
    }

    protected synchronized AdInstance createAd(Context context, AdConfig config) {
        // The active check uses the config's position, not the name passed to getAd.
        if (config == null || !activePlacements.contains(config.getPosition())) {
            return null;
        }
        return new AdInstance(context, config);
    }

    /** Instances read their config when they load, so a changed config needs no further work. */
    protected void notifyConfigsChanged() {
    }

    protected boolean isPreloadEnabled(String module) {
        // Preloading is off unless a subclass overrides this.
        return false;
    }

    protected abstract AdConfig getConfig(String module);
}
