/*
 * Runs lists of tasks in first-in, first-out order, with at most maxWorking lists active at once.
 * dispatch moves lists from waiting to working and starts every task in them. onTaskFinished
 * removes the finished task and schedules another dispatch through a RunnableTimer, so freed slots
 * are refilled on a later Handler pass.
 */
package com.tormerio.libcommon.task;

import com.tormerio.commons.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 按照 FIFO 策略组织并发执行多个任务。
 *
 */
public class TaskDispatcher {

    /**
     * Counts lists, not single tasks: with maxWorking 2 and three waiting lists, dispatch moves
     * two lists and leaves one waiting.
     */
    private int maxWorking;//最多同时允许进行的任务数

    private List<List<Task>> waiting = new ArrayList<List<Task>>();
    private List<List<Task>> working = new ArrayList<List<Task>>();
    private RunnableTimer timer;//定时器
    private boolean paused;

    protected void dispatch() {
        if (paused) {
            return;
        }
        while (working.size() < maxWorking && waiting.size() > 0) {//大于正在进行的任务，但是还有需要进行的任务
            List<Task> tasks = waiting.get(0);//取出第一个需要进行的任务
            waiting.remove(0);//将第一个需要进行的任务移出
            working.add(tasks);//添加到当前进行的队列中
            // Iterates over a copy, because a task started here may be removed from the list
            // through onTaskFinished while the loop is running.
            for (Task task : new ArrayList<Task>(tasks)) {
                task.start();//task开始任务
                Logger.d("Start task:" + task);
            }
        }
        Logger.d("Wait List:" + waiting.size() + "  Work List:" + working.size());
    }

    private boolean removeTask(Task task, List<List<Task>> collection) {
        boolean ok = false;
        List<Task> target = null;
        for (List<Task> group : collection) {
            if (group.contains(task)) {
                target = group;
                group.remove(task);
                ok = true;
                break;
            }
        }
        // A list left empty by the removal is dropped, which frees its slot in working.
        if (ok && target.isEmpty()) {
            collection.remove(target);
        }
        return ok;
    }

    public void onTaskFinished(Task task) {
        if (!removeTask(task, working)) {
            removeTask(task, waiting);
        }
        if (working.isEmpty() && waiting.isEmpty()) {
            Logger.d("Task dispatcher becomes empty.");
        }

        if (timer != null) {
            timer.cancel();
        }
        // Any pending dispatch is cancelled and replaced, so several finishes in a row lead to a
        // single dispatch.
        timer = new RunnableTimer();
        timer.schedule(new Runnable() {

            @Override
            public void run() {
                dispatch();
            }
        });

    }

}
