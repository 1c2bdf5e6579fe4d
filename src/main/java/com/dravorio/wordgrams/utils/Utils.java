package com.dravorio.wordgrams.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dravorio.games.wordgrams.R;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.app.version.AppVersionUtils;

import java.util.Locale;

public class Utils {

    public static String getAppName() {
        return HSApplication.getContext().getString(R.string.app_name);
    }

    public static String getVersionName() {
        return AppVersionUtils.getVersionName();
    }

    /**
     * Language only, without the country, e.g. "en".
     */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Opens the app's store page, in the Play Store app or else in the browser. Called from the GL
     * thread with no Activity at hand, so it starts a new task from the application context.
     */
    public static void jump2market() {
        Context context = HSApplication.getContext();
        // The store page is looked up by this app's package name.
        String id = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // Reached only when no installed app handles market: links; the store's web page opens
            // instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
