/*
 * Starts lists of tasks in order, with at most maxConcurrent lists running at once. A list leaves
 * running once each of its tasks has called finish. Each finish schedules dispatch on a later
 * handler turn to start waiting lists.
 */
package net.vallara.internal.service.task;

import java.util.ArrayList;
import java.util.List;

public class TaskQueue {
	private List<List<Task>> running = new ArrayList<List<Task>>();
	private List<List<Task>> pending = new ArrayList<List<Task>>();
	private int maxConcurrent;
	private boolean paused;
	private Scheduler timer;

	protected void dispatch() {
		if (paused == true) {
			return;
		}

		while (running.size() < maxConcurrent && pending.size() > 0) {
			//take it out
			List<Task> slot = pending.get(0);
			pending.remove(0);
			running.add(slot);

			//start them
			List<Task> copy = new ArrayList<Task>(slot);
			for (Task t : copy) {
				t.start();
			}
		}
	}

	private boolean removeFromList(Task t, List<List<Task>> list) {
		List<Task> slot = null;

		boolean found = false;
		// Only the first list holding the task changes, and an emptied list is dropped.
		for (List<Task> s : list) {
			if (s.contains(t)) {
				found = true;
				slot = s;
				break;
			}
		}

		if (found) {
			slot.remove(t);
			if (slot.isEmpty()) {
				list.remove(slot);
			}
		}
		return found;
	}

	public void finish(Task t) {
		if (!removeFromList(t, running)) {
			removeFromList(t, pending);
		}

		if (running.isEmpty() && pending.isEmpty()) {
		}

		// Replacing the timer merges several finishes in one turn into a single dispatch.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Scheduler();
		timer.schedule(new Runnable() {
			@Override
			public void run() {
				dispatch();
			}
		});
	}

}
