package net.vallara.autopilot.core;

/**
 * The autopilot config asset's name, set by Autopilot.initialize.
 */
public class ConfigStore {
    /**
     * This is null until initialize sets it; ConfigReader uses it as an asset name.
     */
    public static String configFileName;
}
