/*
 * A unit of work inside a TaskGroup. start runs the group. The group's succeed or fail reaches
 * each task, which calls its callback and then leaves the group and its queue.
 */
package net.vallara.internal.service.task;

import net.vallara.service.error.AcbError;

public abstract class Task {
	protected TaskState state = TaskState.INIT;
	protected TaskGroup group;
	TaskQueue queue;
	private TaskCallback callback;
	private Scheduler timer;

	protected Task(TaskGroup g) {
		group = g;
		group.addTask(this);
	}

	public void start() {
		if (state == TaskState.INIT) {
			state = TaskState.RUNNING;
			group.start();
		}
	}

	private void release() {
		callback = null;
		group.removeTask(this);
		if (queue != null) {
			queue.finish(this);
		}

		if (timer != null) {
			timer.cancel();
		}
	}

	protected void succeed() {
		state = TaskState.SUCCESS;
		if (callback != null) {
			callback.onSuccess();
		}
		// The callback runs before release clears it, so a second succeed or fail calls no
		// callback.
		release();
	}

	protected void fail(AcbError e) {
		state = TaskState.FAILED;
		if (callback != null) {
			callback.onFailure(e);
		}
		release();
	}

	protected void setProgress(float progress) {

	}
}
