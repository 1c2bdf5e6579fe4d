/*
 * A TextView that, on its first draw, sets its line count to as many whole lines as fit in its
 * measured height, so the text is cut at a line boundary. Exceptions thrown while drawing are
 * swallowed.
 */
package net.vallara.ads.interstitialad.NativeInterstitial.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class NativeTextView extends TextView {
    private boolean laidOut = false;
    public NativeTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeTextView(final Context context, final AttributeSet attrs,
                          final int defStyle) {
        super(context, attrs, defStyle);
    }

    private int fitLines() {
        // height fix
        int lines = getMeasuredHeight() / getLineHeight();
        setLines(lines);
        return lines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // laidOut makes the fit run only once, so later size changes keep the first line
            // count.
            if (!laidOut) {
                fitLines();
                laidOut = true;
            }
            super.onDraw(canvas);
        } catch (Exception e) {

        }

    }

}
