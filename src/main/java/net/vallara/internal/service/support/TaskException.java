/*
 * Checked exception that carries an AcbError in its task field.
 */
package net.vallara.internal.service.support;

import net.vallara.service.error.AcbError;

public final class TaskException extends Exception {

	public final AcbError task;

	public TaskException(AcbError e) {
		task = e;
	}
}
