/*
 * Stand-in for the Cocos2d-x engine's Activity (org.cocos2dx.lib). The engine, its GL view and its
 * GL thread are not rebuilt: this plain Activity only offers runOnGLThread, which runs the task at
 * once on the calling thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
