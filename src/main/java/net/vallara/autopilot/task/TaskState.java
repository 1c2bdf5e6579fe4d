/*
 * Lifecycle states shared by tasks and groups; only INIT permits start.
 */
package net.vallara.autopilot.task;

public enum TaskState {
    INIT,
    RUNNING,
    SUCCESS,
    FAILED,
    CANCELED,
}
