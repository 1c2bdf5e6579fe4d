/*
 * Shared work for one or more Tasks. The first task's start runs execute once, and the subclass
 * ends the work with succeed or fail. The outcome is then passed to each member task on a later
 * handler turn. When the last task leaves, the group cancels itself.
 */
package net.vallara.internal.service.task;

import net.vallara.service.error.AcbError;

import java.util.ArrayList;
import java.util.List;

public abstract class TaskGroup {
	protected TaskState state;
	protected Scheduler timer;
	protected boolean finished;
	private final List<Task> tasks = new ArrayList<Task>();

	public TaskGroup() {
		finished = false;
		state = TaskState.INIT;
	}

	protected final void start() {
		if (state == TaskState.INIT) {
			state = TaskState.RUNNING;
			execute();
		}
	}

	protected abstract void execute();

	protected void cancel() {
		state = TaskState.CANCELED;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	void removeTask(Task t) {
		tasks.remove(t);
		if (tasks != null && tasks.isEmpty()) {
			cancel();
		}
	}

	void addTask(Task t) {
		if (t != null && !tasks.contains(t)) {
			tasks.add(t);
		}
	}

	protected void succeed() {
		finished = true;
		state = TaskState.SUCCESS;
		// The timer also acts as a guard: while one is scheduled, another succeed or fail does not
		// notify the tasks again.
		if (timer == null) {
			timer = new Scheduler();
			timer.schedule(new Runnable() {
				@Override
				public void run() {
					// Iterates over a copy because each task's succeed removes it from tasks.
					List<Task> copy = new ArrayList<Task>(tasks);
					for (Task t : copy) {
						if (t != null) {
							t.succeed();
						}
					}
				}
			});
		}
	}

	protected void fail(final AcbError e) {
		state = TaskState.FAILED;
		if (timer == null) {
			timer = new Scheduler();
			timer.schedule(new Runnable() {
				@Override
				public void run() {
					List<Task> copy = new ArrayList<Task>(tasks);
					for (Task t : copy) {
						if (t != null) {
							t.fail(e);
						}
					}
				}
			});
		}
	}

	protected void setProgress(float progress) {
		List<Task> copy = new ArrayList<Task>(tasks);
		for (Task t : copy) {
			if (t != null) {
				t.setProgress(progress);
			}
		}
	}
}
