package net.vallara.ads.expressad.theme;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Builds native ad views from theme packages; none ship with this app, so callers use their default layout. */
public class ThemeViewFactory {
    /**
     * One eager instance is shared by the process.
     */
    private static final ThemeViewFactory instance = new ThemeViewFactory();

    public static ThemeViewFactory getInstance() {
        return instance;
    }

    /** Null: no theme is installed under themeId. */
    public View createThemeView(Context context, String themeId, String id, ViewGroup container, Class<?> viewHolderClass) {
        // This is always null, so every caller falls back to its own layout.
        return null;
    }
}
