/*
 * Receives a task's outcome: onSuccess, or onFailure with its AcbError.
 */
package net.vallara.internal.service.task;

import net.vallara.service.error.AcbError;

public interface TaskCallback {
	void onSuccess();
	void onFailure(AcbError acbError);
}
