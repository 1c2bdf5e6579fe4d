/*
 * Delivers a result of type T together with an AcbError argument.
 */
package net.vallara.internal.service.support;

import net.vallara.service.error.AcbError;

public interface ResultCallback<T> {
	public void onResult(T object, AcbError error);
}
