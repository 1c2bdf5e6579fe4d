package net.vallara.ads.expressad.animation;

import android.view.View;

import net.vallara.ads.expressad.ExpressContainer;

/** Switches an express container from its current ad view to the next; runs runnable when done. */
interface AnimationStrategy {
    /**
     * The runnable must run once the switch is done; ExpressContainer marks itself ready there.
     */
    void play(ExpressContainer container, View currentView, View nextView, Runnable runnable);
}
