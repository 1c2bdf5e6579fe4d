/*
 * Slides the current view out to the left and the next view in from the right, 500 ms each, both
 * starting together. The old view is removed when its slide ends. The callback runs only when the
 * new view's slide ends normally.
 */
package net.vallara.ads.expressad.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import net.vallara.ads.expressad.ExpressContainer;

class SlideStyle implements AnimationStrategy {

    @Override
    public void play(final ExpressContainer container, final View currentView, final View nextView, final Runnable runnable) {
        // With no current view, as for the first view shown, only the slide-in runs.
        if (currentView != null) {
            ViewPropertyAnimator animator = currentView.animate();
            // Moving left by the container's full measured width puts the old view entirely off
            // the left edge.
            animator.translationX(-container.getMeasuredWidth())
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            container.removeView(currentView);
                        }
                    })
                    .start();
        }
        // Placing the new view one container width to the right and animating it to 0 makes it
        // enter from the right edge.
        nextView.setTranslationX(container.getMeasuredWidth());
        final ViewPropertyAnimator animator = nextView.animate();
        animator.translationX(0)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        runnable.run();
                        // animate() returns the same animator each time for a view, so the
                        // listener is cleared to keep it from firing again on a later animation of
                        // this view.
                        animator.setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animator.setListener(null);
                    }
                }).start();
    }

}
