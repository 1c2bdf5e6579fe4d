/*
 * A Task that, when cancelled, runs the parent's cancellation and then drops its result and
 * progress listener references.
 */
package com.tormerio.libcommon.request;

import com.tormerio.libcommon.task.Task;

public class ListenerRequest extends Task {
    private ResultListener resultListener;
    private ProgressListener progressListener;

    public interface ResultListener {
    }

    public interface ProgressListener {
    }

    @Override
    public void cancel() {
        super.cancel();
        resultListener = null;
        progressListener = null;
    }
}
