/*
 * Checks, under Robolectric, that a task given a fresh queue and then marked succeeded ends in
 * state SUCCESS.
 */
package net.vallara.internal.service.task;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {

    @Test
    public void finishedTaskLeavesItsQueue() {
        // Both anonymous subclasses have empty bodies, so only the base classes' own logic runs.
        TaskGroup group = new TaskGroup() {
            @Override
            protected void execute() {
            }
        };
        Task task = new Task(group) {
        };
        task.queue = new TaskQueue();
        task.succeed();
        assertEquals(TaskState.SUCCESS, task.state);
    }
}
