/*
 * Maps a configured value to one of two view-switch animations, each backed by its own
 * AnimationStrategy instance that play delegates to. fromValue accepts null, a style name matched
 * case-insensitively, a numeric string, or an Integer used as an index. Anything unmatched or out
 * of range falls back to SwitchStyle1.
 */
package net.vallara.ads.expressad.animation;

import android.view.View;

import net.vallara.ads.expressad.ExpressContainer;

public enum AnimationStyle {
    SwitchStyle1(new SlideStyle()),
    SwitchStyle2(new InstantStyle());

    private AnimationStrategy strategy;

    private static final AnimationStyle defaultStyle = SwitchStyle1;
    /**
     * Cached once so index lookups don't copy the array on every call; index 0 is SwitchStyle1 and
     * 1 is SwitchStyle2.
     */
    private static AnimationStyle[] styles = values();

    private AnimationStyle(AnimationStrategy strategy){
        this.strategy = strategy;
    }


    private static AnimationStyle styleAt(int value) {
        return styles[value];
    }

    public static AnimationStyle fromValue(Object v) {
        if (v == null) {
            return defaultStyle;
        } else if (v instanceof String) {
            String s = (String) v;
            for (AnimationStyle style : AnimationStyle.values()) {
                if (s.equalsIgnoreCase(style.name())) {
                    return style;
                }
            }

            // A string that matches no name is tried as an index: "1" gives SwitchStyle2, while
            // "7", "-1" or "abc" throw and fall back to the default.
            try {
                return styleAt(Integer.parseInt(s));
            } catch (Exception e) {
                return defaultStyle;

            }
        } else if (v instanceof Integer) {
            Integer i = (Integer) v;

            try {
                return styleAt(i);
            } catch (Exception e) {
                return defaultStyle;
            }
        }
        return defaultStyle;
    }

    //接口
    public void play(ExpressContainer container, View currentView, View nextView, Runnable runnable){
    	strategy.play(container, currentView, nextView, runnable);
    }
}
