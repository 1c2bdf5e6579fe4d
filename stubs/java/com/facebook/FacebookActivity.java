/*
 * Stand-in for the Facebook SDK's login screen (com.facebook.FacebookActivity), which the login
 * flow starts for a result. There is no Facebook account to sign in to here: the screen signs the
 * user in at once with a freshly made token and finishes with RESULT_OK, or, when a test has asked
 * for it, finishes with RESULT_CANCELED as if the user had backed out.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class FacebookActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    public static final String EXTRA_TOKEN = "com.facebook.login.token";

    private static volatile boolean reportCancel;

    /** Test-only switch: while true, the login screen reports that the user cancelled. */
    public static void setReportCancel(boolean cancel) {
        reportCancel = cancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (reportCancel) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_TOKEN, "EAAS" + UUID.randomUUID().toString().replace("-", ""));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
