/*
 * Lifecycle states shared by Task and TaskGroup, beginning at INIT.
 */
package net.vallara.internal.service.task;

public enum TaskState {
	INIT,
	RUNNING,
	SUCCESS,
	FAILED,
	CANCELED
}
