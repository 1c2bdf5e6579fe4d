/*
 * A unit of work tied to a TaskGroup and, optionally, a TaskDispatcher. start moves an INIT task
 * to RUNNING and starts its group. cancel marks the task CANCELED, and finish then notifies the
 * group and the dispatcher and stops its timer.
 */
package com.tormerio.libcommon.task;

/**
 * 表示一个任务，任务可以组成任务组。
 *
 */
public abstract class Task {

    TaskDispatcher dispatcher;
    protected TaskState state;
    protected TaskGroup group;
    private RunnableTimer timer;
    private Token token;

    /**
     * 开始任务。
     */
    public void start() {
        if (state == TaskState.INIT) {
            state = TaskState.RUNNING;
            // TaskGroup.start acts only from INIT, so several tasks in one group start that group
            // once.
            group.start();
        }
    }

    private void finish() {
        token = null;
        group.onTaskFinished(this);
        if (dispatcher != null) {
            dispatcher.onTaskFinished(this);
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 取消任务。
     */
    public void cancel() {
        state = TaskState.CANCELED;
        finish();
    }

}
