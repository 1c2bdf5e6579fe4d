/*
 * Base unit of work that joins a TaskGroup, which does the actual work and reports the outcome to
 * all of its tasks. On success or failure a task sets its state, tells its callback and releases
 * itself: it leaves the group, notifies the scheduler and cancels its timer. start moves INIT to
 * RUNNING and starts the group, which executes only once.
 */
package net.vallara.autopilot.task;

import net.vallara.autopilot.util.AutopilotError;

public abstract class Task {
    protected TaskState state = TaskState.INIT;
    protected TaskGroup group;
    private TaskCallback callback;
    private HandlerTimer timer;

    TaskScheduler scheduler;

    protected Task(TaskGroup group) {
        this.group = group;

        this.group.addTask(this);
    }

    protected TaskGroup getGroup() {
        return group;
    }

    public void start() {
        if (state != TaskState.INIT) {
            return;
        }
        state = TaskState.RUNNING;
        this.group.start();
    }

    private void release() {
        callback = null;
        group.removeTask(this);
        if (scheduler != null) {
            scheduler.onTaskFinished(this);
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    public void cancel() {
        state = TaskState.CANCELED;
        release();
    }

    /**
     * Returning false means the scheduler never merges this task; subclasses override it to share
     * a running or waiting group.
     */
    public boolean canMergeWith(Task other) {
        return false;
    }

    void setGroup(TaskGroup other) {
        this.group.removeTask(this);
        this.group = other;
        // The task adopts the group's state, so a task merged into a running group is already
        // RUNNING and its start() does nothing.
        this.state = group.getState();
        group.addTask(this);
    }

    protected void onSuccess() {
        state = TaskState.SUCCESS;
        if (callback != null) {
            callback.onSucceeded();
        }
        release();
    }

    protected void onFailure(AutopilotError error) {
        state = TaskState.FAILED;
        if (callback != null) {
            callback.onFailed(error);
        }
        release();
    }

    protected void onProgress(float progress) {
    }

}
