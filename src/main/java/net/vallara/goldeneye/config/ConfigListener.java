package net.vallara.goldeneye.config;

/** Told when the ads' remote config changes. */
public interface ConfigListener {
    /**
     * Takes no arguments, so the listener is not told which values changed.
     */
    void onConfigChanged();
}
