/*
 * Counts started activities to track when the app is in the foreground. register routes Activity
 * start and stop events to onForeground and onBackground. The count rising from zero starts a
 * session, and falling back to zero ends it. Listeners are called synchronously on a copy of their
 * list, so a listener may add others while it is being notified.
 */
package net.vallara.internal.service.support;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import net.vallara.internal.service.AcbService;

import java.util.ArrayList;
import java.util.List;

public class SessionTracker {
	private static SessionTracker instance = new SessionTracker();
	/**
	 * Stops a second start notification when startSession is called while a session is already
	 * open.
	 */
	private boolean inSession = false;
	private int activityCount;
	private ArrayList<SessionStartListener> startListeners = new ArrayList<SessionStartListener>();
	private ArrayList<SessionEndListener> endListeners = new ArrayList<SessionEndListener>();

	public static SessionTracker getInstance() {
		return instance;
	}

	private SessionTracker() {
	}

	public void register(Application application) {
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
				SessionTracker.this.onForeground();
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
				SessionTracker.this.onBackground();
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public void addStartListener(SessionStartListener l) {
		startListeners.add(l);
	}

	public void onForeground() {
		Logger.info(AcbService.getContext(), "onActivityStart()-start thread id = " + Thread.currentThread().getId());

		// Checked before the increment. With two activities, A starting takes the count from 0 to
		// 1 and starts the session, B starting takes it from 1 to 2, and stopping both returns it
		// to 0 and ends the session.
		if (activityCount == 0) {
			startSession();
		}
		activityCount++;
		Logger.info(AcbService.getContext(), "onActivityStart()-end, activityCounter = " + activityCount + ", thread id = " + Thread.currentThread().getId());
	}

	public void startSession() {
		if (inSession) {
			Logger.warn(AcbService.getContext(), "startSession(), duplicated session START!" +
					", thread id = " + Thread.currentThread().getId());
		} else {
			inSession = true;
			Logger.info(AcbService.getContext(), "startSession(), notify session start");
			List<SessionStartListener> list = new ArrayList<SessionStartListener>(startListeners);
			for (SessionStartListener startListener : list) {
				startListener.onSessionStart();
			}
		}
	}

	public void onBackground() {
		// Clamped at zero, so an unmatched stop cannot make the count negative; the session still
		// ends when the count reaches zero.
		activityCount--;
		if (activityCount < 0) {
			activityCount = 0;
			Logger.error(AcbService.getContext(), "ERROR: activity count < 0 !!!");
		}
		if (activityCount == 0) {
			endSession();
		}
	}

	public interface SessionStartListener {
		void onSessionStart();
	}

	public interface SessionEndListener {
		void onSessionEnd();
	}

	/**
	 * Also resets the count, so after a direct call the next activity start opens a new session.
	 */
	synchronized public void endSession() {
		activityCount = 0;
		inSession = false;
		Logger.info(AcbService.getContext(), "endSession(), notify session end");
		List<SessionEndListener> list = new ArrayList<SessionEndListener>(endListeners);
		for (SessionEndListener endListener : list) {
			endListener.onSessionEnd();
		}
	}

}
