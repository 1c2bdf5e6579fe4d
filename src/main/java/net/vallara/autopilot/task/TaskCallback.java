package net.vallara.autopilot.task;

import net.vallara.autopilot.util.AutopilotError;

/**
 * Told how a Task ended.
 */
public interface TaskCallback {
    void onSucceeded();

    void onFailed(AutopilotError error);
}
