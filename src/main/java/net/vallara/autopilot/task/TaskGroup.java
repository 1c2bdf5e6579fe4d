/*
 * Does the shared work for every task merged into it. start runs execute() once from INIT, and the
 * subclass reports back through succeed, fail or propagateProgress. succeed and fail post the
 * fan-out through a HandlerTimer, so task callbacks run on a later Handler pass. They iterate a
 * copy because each task's onSuccess or onFailure removes it from this list. When the last task
 * leaves, the group cancels itself.
 */
package net.vallara.autopilot.task;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.util.AutopilotError;

public abstract class TaskGroup {
    private final List<Task> tasks = new ArrayList<>();
    protected TaskState state = TaskState.INIT;
    protected boolean finished = false;

    protected HandlerTimer timer;

    protected abstract void execute();

    protected TaskState getState() {
        return state;
    }

    protected final void start() {
        if (state != TaskState.INIT) {
            return;
        }
        state = TaskState.RUNNING;
        execute();
    }

    protected void cancel() {
        state = TaskState.CANCELED;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    void removeTask(Task task) {
        tasks.remove(task);

        // Removing the last task sets the state to CANCELED, even right after a success fan-out,
        // and clears the timer.
        if (tasks != null && tasks.isEmpty()) {
            cancel();
        }
    }

    void addTask(Task task) {
        if (task == null) {
            return;
        }

        // Duplicates, judged by equals, are ignored, so a task is notified at most once per
        // fan-out.
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
    }

    protected void succeed() {
        finished = true;
        state = TaskState.SUCCESS;

        // Only the first of succeed or fail schedules a fan-out while the timer is set; a later
        // call just changes state and finished.
        if (timer == null) {
            timer = new HandlerTimer();
            timer.start(new Runnable() {
                @Override
                public void run() {
                    List<Task> tasksCopy = new ArrayList<>(tasks);

                    for (Task task : tasksCopy) {
                        if (task != null) {
                            task.onSuccess();
                        }
                    }
                }
            });
        }
    }

    protected void fail(final AutopilotError error) {
        state = TaskState.FAILED;

        if (timer == null) {
            timer = new HandlerTimer();
            timer.start(new Runnable() {
                @Override
                public void run() {
                    List<Task> tasksCopy = new ArrayList<>(tasks);

                    for (Task task : tasksCopy) {
                        if (task != null) {
                            task.onFailure(error);
                        }
                    }
                }
            });
        }
    }

    protected void propagateProgress(float progress) {
        List<Task> tasksCopy = new ArrayList<>(tasks);

        for (Task task : tasksCopy) {
            if (task != null) {
                task.onProgress(progress);
            }
        }
    }
}
