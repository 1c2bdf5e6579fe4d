/*
 * Keeps the Application handed to initialize and serves it as a Context and as private
 * SharedPreferences. initialize must run before getContext or getPreferences, which throw a
 * RuntimeException otherwise. It also registers the session and region helpers and runs the
 * callbacks in order.
 */
package net.vallara.internal.service;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import net.vallara.internal.service.support.RegionDetector;
import net.vallara.internal.service.support.SessionTracker;
import net.vallara.service.ServiceBootstrap;

public final class AcbService {

    private static Application application = null;

    public static Context getContext() {
        if (application == null) {
            throw new RuntimeException("Please call AcbService.initialize() before use any function.");
        }
        return application;
    }

    public static void initialize(Application app, ServiceBootstrap.InitCallback... initCallbacks) {
        // Only the first call takes effect; later calls are ignored entirely, including their
        // callbacks.
        if (application == null) {
            application = app;
            SessionTracker.getInstance().register(app);
            RegionDetector.getInstance().init(application);

            for (ServiceBootstrap.InitCallback initCallback : initCallbacks) {
                initCallback.onInit(app);
            }
        }
    }

    public static SharedPreferences getPreferences() {
        // Goes through getContext, so before initialize it throws the same RuntimeException.
        return getContext().getSharedPreferences("AcbService", Context.MODE_PRIVATE);
    }

}
