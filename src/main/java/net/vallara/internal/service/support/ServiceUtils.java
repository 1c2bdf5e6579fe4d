/*
 * Static helpers for the support classes: a cached debuggable check, a null fallback and a handler
 * chooser.
 */
package net.vallara.internal.service.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public class ServiceUtils {
	private static ServiceConnection emptyConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};
	/**
	 * Null until the first isDebuggable call. After that, the flag read from that first context is
	 * returned for every context.
	 */
	private static Boolean debuggable = null;

	public static boolean isDebuggable(Context context) {
		if (debuggable != null) {
			return debuggable;
		}

		ApplicationInfo ai = context.getApplicationInfo();
		debuggable = (0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		return debuggable;
	}

	public static <T> T firstNonNull(T t1, T t2) {
		return t1 != null ? t1 : t2;
	}

	/**
	 * Prefers the given handler, then the calling thread's looper, then the main looper, so posts
	 * always reach a looper thread.
	 */
	public static Handler ensureHandler(Handler h) {
		if (h == null) {
			if (Looper.myLooper() == null) {
				return new Handler(Looper.getMainLooper());
			} else {
				return new Handler(Looper.myLooper());
			}
		} else {
			return h;
		}
	}
}
