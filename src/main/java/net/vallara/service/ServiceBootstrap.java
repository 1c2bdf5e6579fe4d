/*
 * Public entry point that passes the application and any init callbacks directly to
 * AcbService.initialize.
 */
package net.vallara.service;

import android.app.Application;
import android.content.Context;

import net.vallara.internal.service.AcbService;

public class ServiceBootstrap {
    public interface InitCallback {
        void onInit(Context context);
    }

    public static void init(Application app, InitCallback... callbacks) {
        AcbService.initialize(app, callbacks);
    }
}
