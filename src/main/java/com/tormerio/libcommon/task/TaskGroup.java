/*
 * Base class for a group of tasks: start runs onStart once, from INIT, and when the last task in
 * the list reports finished, the group cancels itself and stops its timer.
 */
package com.tormerio.libcommon.task;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务组，用于任务的通用组织结构。
 *
 */
public abstract class TaskGroup {

    protected TaskState state;
    protected RunnableTimer timer;
    private List<Task> tasks = new ArrayList<Task>();

    /**
     * 开始执行任务。
     */
    protected final void start() {
        if (state == TaskState.INIT) {
            state = TaskState.RUNNING;
            onStart();
        }
    }

    /**
     * 取消任务并退出。
     */
    protected void cancel() {
        state = TaskState.CANCELED;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Called from Task.finish; removing a task that is not in the list changes nothing, but an
     * empty list still triggers cancel.
     */
    void onTaskFinished(Task task) {//从任务组中移出一个正在进行的任务
        tasks.remove(task);
        //当任务组中的全部任务完成时，取消任务组
        if (tasks.isEmpty()) {
            cancel();
        }
    }

    protected abstract void onStart();

}
