/*
 * Binds to an Android service and reports each connect and disconnect to one BinderCallback,
 * posted on a handler. The connected flag changes only through compareAndSet, so each connect and
 * each loss is reported once. The death recipient and onServiceDisconnected both call release, and
 * whichever runs second finds the flag already false. A bind made while connected replays the
 * cached binder instead of binding again.
 */
package net.vallara.internal.service.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import java.util.concurrent.atomic.AtomicBoolean;

public class ServiceBinder {
	private BinderCallback callback;
	private AtomicBoolean connected = new AtomicBoolean(false);

	public ServiceBinder(Context context) {
		this.context = context;
	}

	public interface BinderCallback {
		void onConnected(IBinder b);

		void onDisconnected();
	}

	private ServiceConnection connection;
	private IBinder.DeathRecipient deathRecipient;
	private final Context context;
	private IBinder binder;
	private Handler handler;

	{
		deathRecipient = new IBinder.DeathRecipient() {
			@Override
			public void binderDied() {
				Logger.info(context, "service died, thread:" + Thread.currentThread().getName());
				release();
			}
		};

		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder b) {
				try {
					// Linking to death comes first, so if the binder is already dead this throws
					// and leaves binder unset with no callback fired.
					b.linkToDeath(deathRecipient, 0);
					binder = b;
					notifyConnected();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.info(context, "err:" + e);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				Logger.info(context, "ComponentName:" + name + " thread:" + Thread.currentThread().getName());
				release();
			}
		};
	}

	public void bind(Intent bindIntent, BinderCallback binderCallback) {
		bind(bindIntent, binderCallback, null);
	}

	/**
	 * Each call replaces the callback and the handler. A null handler becomes one on the current
	 * thread's looper, or on the main looper.
	 */
	public void bind(Intent bindIntent, BinderCallback binderCallback, Handler callbackHandler) {
		callback = binderCallback;
		handler = ServiceUtils.ensureHandler(callbackHandler);

		if (connected.get() && binder != null) {
			//connected before, notify the callback directly
			if (callback != null) {
				final IBinder b = binder;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onConnected(b);
					}
				});
			}
		} else {
			// BIND_AUTO_CREATE starts the service if it is not already running.
			context.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
		}
	}

	private void notifyConnected() {
		if (connected.compareAndSet(false, true)) {
			if (callback != null) {
				// The binder as connected: release may clear the field before the report runs.
				final IBinder b = binder;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onConnected(b);
					}
				});
			}
		}
	}

	private void release() {
		if (connected.compareAndSet(true, false)) {
			try {
				// Unlink errors are ignored because the binder may already be dead.
				binder.unlinkToDeath(deathRecipient, 0);
			} catch (Exception ignored) {
			}
			binder = null;
			if (callback != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onDisconnected();
					}
				});

			}
		}
	}

}
