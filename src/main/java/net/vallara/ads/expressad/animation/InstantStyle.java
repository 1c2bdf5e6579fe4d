/*
 * Switches views with no animation: it removes the current view, if there is one, and runs the
 * completion callback at once.
 */
package net.vallara.ads.expressad.animation;

import android.view.View;

import net.vallara.ads.expressad.ExpressContainer;

class InstantStyle implements AnimationStrategy {

    @Override
    public void play(ExpressContainer container, View currentView, View nextView, Runnable runnable) {
        if (currentView != null) {
            container.removeView(currentView);
        }
        runnable.run();
    }
}
