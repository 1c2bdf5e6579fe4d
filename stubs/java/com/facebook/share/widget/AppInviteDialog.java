/*
 * Stand-in for the Facebook SDK's app-invite dialog (com.facebook.share.widget.AppInviteDialog).
 * No friends list can be had here: show opens a plain dialog, on the UI thread, naming the app link
 * that would be sent.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.share.model.AppInviteContent;

public final class AppInviteDialog {

    private AppInviteDialog() {
    }

    /**
     * Fixed true here; the SDK checks dialog support.
     */
    public static boolean canShow() {
        return true;
    }

    public static void show(final Activity activity, final AppInviteContent content) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("Invite friends")
                        .setMessage(content.getApplinkUrl())
                        .setPositiveButton(android.R.string.ok, null)
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }
}
