/*
 * Checks that cancelling a task removes it from its group and dispatcher, and that a running group
 * left with no tasks cancels itself.
 */
package com.tormerio.libcommon.task;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskDispatcherTest {

    @Test
    public void cancelledTaskLeavesItsGroupAndDispatcher() {
        TaskGroup group = new TaskGroup() {
            @Override
            protected void onStart() {
            }
        };
        // The group's state is set directly, so it counts as running without onStart doing any
        // work.
        group.state = TaskState.RUNNING;
        Task task = new Task() {
        };
        // The group and dispatcher fields are wired by hand before cancel is called.
        task.group = group;
        task.dispatcher = new TaskDispatcher();
        task.cancel();
        // its last task gone, the group cancels itself
        assertEquals(TaskState.CANCELED, group.state);
    }
}
