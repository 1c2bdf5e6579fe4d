package net.vallara.ads.common.utils;

import android.os.Handler;
import android.os.Looper;

/** The main-thread handler the ads library posts its work to. */
public final class ThreadManager {
    private static final ThreadManager instance = new ThreadManager();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ThreadManager getInstance() {
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }
}
