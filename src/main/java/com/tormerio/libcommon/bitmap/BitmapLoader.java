/*
 * Holds a bitmap loader's state: decode options, an optional TaskDispatcher and the
 * CallbackRequests it tracks, which cancel stops together.
 */
package com.tormerio.libcommon.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.tormerio.libcommon.request.CallbackRequest;
import com.tormerio.libcommon.task.TaskDispatcher;

import java.util.ArrayList;

/**
 * 异步载入位图。
 */
public class BitmapLoader {

    public static BitmapFactory.Options defaultOptions = null;

    private Context context;

    private final ArrayList<CallbackRequest> tasks = new ArrayList<CallbackRequest>();

    /**
     * Copied from the static default when the loader is built, so later changes to defaultOptions
     * do not reach loaders that already exist.
     */
    private BitmapFactory.Options options = defaultOptions;

    private TaskDispatcher dispatcher;

    private boolean cancelled;
    private boolean enabled = true;

    public BitmapLoader(Context context) {
        // Keeps the application context so the loader does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public void setOptions(BitmapFactory.Options option) {
        this.options = option;
    }

    public void setDispatcher(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Each tracked request is cancelled and the list emptied; cancelled stays true, since nothing
     * here resets it.
     */
    public void cancel() {
        cancelled = true;
        for (CallbackRequest task : tasks) {
            task.cancel();
        }
        tasks.clear();
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
