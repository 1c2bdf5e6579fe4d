package com.dravorio.wordgrams;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game's Activity as a device does. An installed app is always signed and FBHelper.init
 * reads the signature, so the package gets one first (Robolectric's package has none).
 */
public final class GameStart {

    private GameStart() {
    }

    public static ActivityController<AppActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before setup(), which creates AppActivity and so runs FBHelper.init; once setup()
        // has run, a signature added here would come too late. The bytes' values do not matter
        // here.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
        // setup() runs create, start, postCreate, resume and visible, as a launch on a device
        // does.
        return Robolectric.buildActivity(AppActivity.class).setup();
    }
}
