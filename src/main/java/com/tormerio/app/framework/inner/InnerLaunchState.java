package com.tormerio.app.framework.inner;

import com.tormerio.app.framework.HSApplication;

/**
 * Launch state read from HSApplication's launch records.
 */
public class InnerLaunchState {

    /**
     * True in the first session since installation (the first recorded launch).
     */
    public static boolean isInnerFlagSet() {
        HSApplication.LaunchInfo current = HSApplication.getCurrentLaunchInfo();
        // No launch info yet counts as not first; launchId 1 marks the first launch.
        return current != null && current.launchId == 1;
    }

    /**
     * Same state as isInnerFlagSet (nothing else in the app sets an inner state).
     */
    public static boolean isInnerStateOn() {
        return isInnerFlagSet();
    }
}
