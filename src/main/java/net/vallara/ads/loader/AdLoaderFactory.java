package net.vallara.ads.loader;

/** Hands out loaders for rewarded placements. */
public final class AdLoaderFactory {
    private AdLoaderFactory() {
    }

    public static AdLoader getLoader(String placement) {
        // Each call makes a new loader; none is cached.
        return new AdLoader(placement);
    }
}
