/*
 * A ListenerRequest that also drops its callback reference when it is cancelled.
 */
package com.tormerio.libcommon.request;

public class CallbackRequest extends ListenerRequest {
    private Callback callback;

    public interface Callback {
    }

    @Override
    public void cancel() {
        super.cancel();
        callback = null;
    }
}
