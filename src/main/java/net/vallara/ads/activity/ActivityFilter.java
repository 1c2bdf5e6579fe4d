package net.vallara.ads.activity;

/**
 * Decides which activities the ad SDKs hear lifecycle events from. Every activity of the app is
 * monitored; the game has a single host activity.
 */
public class ActivityFilter {
    private static final ActivityFilter instance = new ActivityFilter();

    public static ActivityFilter getInstance() {
        return instance;
    }

    public boolean isMonitored(String activityClassName) {
        // The class name is ignored; every activity counts as monitored.
        return true;
    }
}
