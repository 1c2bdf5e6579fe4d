/*
 * Queues tasks in entries, one list of tasks sharing a TaskGroup per entry, and runs at most
 * maxWorking entries at once (10 by default, with autoStart on). enqueue merges a task into a
 * running or waiting entry when canMergeWith allows it; otherwise it appends a new waiting entry,
 * or puts it first when prior is set. dispatch moves entries from the head of waitList to workList
 * and starts their tasks. Finished tasks call onTaskFinished, which removes them and schedules
 * another dispatch on a Handler.
 */
package net.vallara.autopilot.task;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.util.AutopilotLog;

public class TaskScheduler {
    private List<List<Task>> workList;
    private List<List<Task>> waitList;

    private int maxWorking;

    private boolean paused;
    private boolean autoStart;

    private HandlerTimer timer;

    public TaskScheduler() {
        this(10);
    }

    public TaskScheduler(int maxWorking) {
        this(maxWorking, true);
    }

    public TaskScheduler(int maxWorking, boolean autoStart) {
        this.maxWorking = maxWorking;
        workList = new ArrayList<>(this.maxWorking);
        waitList = new ArrayList<>();

        this.autoStart = autoStart;
    }

    public void enqueue(Task task) {
        enqueue(task, false);
    }

    public void enqueue(Task task, boolean prior) {
        if (task == null) {
            return;
        }

        task.scheduler = this;
        // A task merged into a running entry has taken that group's RUNNING state through
        // setGroup, so it needs no dispatch and is not started here.
        if (findCompatibleGroup(task, workList) >= 0) {
            return;
        }

        int idx = findCompatibleGroup(task, waitList);
        // With no match, the task gets a new entry at the end, e.g. index 2 when two entries wait;
        // prior then moves that entry or the matched one to index 0.
        if (idx < 0) {
            idx = waitList.size();

            List<Task> item = new ArrayList<>();
            item.add(task);
            waitList.add(item);
        }

        if (prior) {
            //移动到开始
            if (idx != 0) {
                List<Task> item = waitList.remove(idx);
                waitList.add(0, item);
            }
        }


        AutopilotLog.logVerbose("Wait List:" + waitList.size() + "  Work List:" + workList.size());
        autoDispatch();
    }

    private void autoDispatch() {
        if (autoStart) {
            dispatch();
        }
    }

    protected void dispatch() {
        if (paused) {
            return;
        }

        // Fills free slots from the head of the wait list; e.g. with maxWorking 10, 9 running and
        // 3 waiting, exactly one entry moves over.
        while (workList.size() < maxWorking && waitList.size() > 0) {
            List<Task> group = waitList.get(0);
            waitList.remove(0);
            workList.add(group);

            // The copy keeps the loop stable if starting a task changes the group's list.
            List<Task> groupCopy = new ArrayList<>(group);
            for (Task task : groupCopy) {
                // Task.start and TaskGroup.start both act only from INIT, so the first task
                // executes the group and the other tasks in the entry just become RUNNING.
                task.start();
                AutopilotLog.logVerbose("Start task:" + task);
            }
        }

        AutopilotLog.logVerbose("Wait List:" + waitList.size() + "  Work List:" + workList.size());
    }

    /**
     * Removes the task from the first entry that contains it and drops that entry once it is
     * empty, which frees a working slot.
     */
    private boolean removeFromLists(Task task, List<List<Task>> lists) {
        List<Task> itemToRemove = null;
        boolean success = false;

        for (List<Task> item : lists) {
            if (item.contains(task)) {
                item.remove(task);
                itemToRemove = item;
                success = true;
                break;
            }
        }

        if (success && itemToRemove.isEmpty()) {
            lists.remove(itemToRemove);
        }

        return success;
    }

    /**
     * Only the first task of each entry is compared. A match also moves the task into that group
     * and appends it, so the caller must not add it again.
     */
    private int findCompatibleGroup(Task task, List<List<Task>> lists) {
        //find group in list
        for (int i = 0; i < lists.size(); i++) {
            List<Task> list = lists.get(i);
            if (list.isEmpty()) {
                continue;
            }

            Task listTask = list.get(0);
            if (task.canMergeWith(listTask)) {
                task.setGroup(listTask.getGroup());
                list.add(task);
                return i;
            }
        }

        return -1;
    }

    /**
     * A task is looked up in the working entries first, then among waiting ones, for example when
     * it is cancelled before dispatch.
     */
    public void onTaskFinished(Task task) {
        boolean success = removeFromLists(task, workList);
        if (!success) {
            removeFromLists(task, waitList);
        }

        if (workList.isEmpty() && waitList.isEmpty()) {
            AutopilotLog.logVerbose("Task dispatcher becomes empty.");
        }

        if (timer != null) {
            timer.cancel();

        }

        // Dispatch is deferred to a later Handler pass, and any pending one is replaced, so
        // several finishes in one pass lead to a single dispatch.
        timer = new HandlerTimer();

        timer.start(new Runnable() {
            @Override
            public void run() {
                dispatch();
            }
        });
    }
}
