package net.vallara.service.error;

/**
 * Callback receiving either a result or an error.
 *
 * @param <T> Data entity class.
 */
public interface ResultCallback<T> {

    /**
     * @param data User interested data.
     */
    void onSuccess(T data);

    /**
     * @param error See {@link AcbError}
     */
    void onFailure(AcbError error);
}
