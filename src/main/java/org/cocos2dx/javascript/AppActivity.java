package org.cocos2dx.javascript;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dravorio.games.wordgrams.R;
import com.dravorio.wordgrams.LocalNotification;
import com.dravorio.wordgrams.nativehelper.FBHelper;
import com.dravorio.wordgrams.nativehelper.NativeAPI;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main Activity. The engine draws the game; this class holds the banner container and
 * the splash view, and hands the Activity to NativeAPI, which serves the scripts' bridge calls.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holds splash_view, which dismissSplashView removes.
        setContentView(R.layout.activity_app);
        NativeAPI.sharedInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalNotification.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalNotification.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called after super, so FBHelper sees every result.
        FBHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The scripts decide what Back does.
        NativeAPI.sharedInstance().quitApplicationJS();
    }

    /** Called from the GL thread; the dialog is shown on the UI thread. OK quits the game. */
    public void showQuitApplicationWarning() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(AppActivity.this)
                        .setTitle(R.string.quit_title)
                        .setMessage(R.string.quit_message)
                        .setPositiveButton(R.string.quit_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK finishes the Activity. Cancel has no listener and only closes
                                // the dialog.
                                QuitApp();
                            }
                        })
                        .setNegativeButton(R.string.quit_cancel, null)
                        .show();
            }
        });
    }

    /**
     * Can be called from any thread. It finishes only this Activity.
     */
    public void QuitApp() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    public void dismissSplashView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View splash = findViewById(R.id.splash_view);
                // After the first removal the view is gone, so later calls do nothing. The parent
                // is assumed to be a ViewGroup.
                if (splash != null) {
                    ((ViewGroup) splash.getParent()).removeView(splash);
                }
            }
        });
    }
}
