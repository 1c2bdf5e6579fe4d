/*
 * Gives a text view a one-shot scale pulse: start() sets the view to 110% size, animates it back
 * to normal over 300 ms, then tells the listener, if one is set, that the pulse is over.
 */
package net.vallara.ads.expressad.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A call-to-action text that pulses (a "bubble") once per start(). The app's layouts use none. */
public class FlashBubbleTextView extends TextView {
    private boolean needBubble = true;
    private AnimationStateListener listener;

    public FlashBubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNeedBubble(boolean needBubble) {
        this.needBubble = needBubble;
    }

    public void setAnimationStateListener(AnimationStateListener listener) {
        this.listener = listener;
    }

    public void start() {
        // With needBubble off the scale stays 1, so nothing visibly moves, but the 300 ms
        // animation still runs and still reports its end.
        float scale = needBubble ? 1.1f : 1f;
        setScaleX(scale);
        setScaleY(scale);
        // The end action runs only when the animation completes; if the animation is cancelled,
        // the listener is not told.
        animate().scaleX(1f).scaleY(1f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBubbleFinished();
                }
            }
        }).start();
    }

    public interface AnimationStateListener {
        void onBubbleFinished();
    }
}
