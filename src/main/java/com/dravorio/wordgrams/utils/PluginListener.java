/*
 * Abstract base whose methods store what callers pass and otherwise do nothing, so a subclass
 * overrides only the hooks it needs. init keeps the activity and context, while login,
 * showQuitePage and purchase save integer callback indexes into public fields for later reading.
 */
package com.dravorio.wordgrams.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public abstract class PluginListener {
    public Context mContext;
    public Activity mActivity;

    /**
     * Each index stays 0 until its setter method runs, and a second call overwrites the first.
     */
    public int login_callfunc = 0;
    public int logout_callfunc = 0;
    public int quite_callfunc = 0;
    public int purchase_callfunc = 0;

    // 做一些初始化工作
    public void init(Activity activity, Context context, Bundle savedInstanceState) {
        // Until init runs, both references stay null.
        mActivity = activity;
        mContext = context;
    }

    public void initSdk(String info) {

    }

    // 登陆
    // logoutCallFunc: 注销时的回调函数索引
    public void login(int loginCallFunc, int logoutCallFunc) {
        login_callfunc = loginCallFunc;
        logout_callfunc = logoutCallFunc;
    }

    // 注销
    public void logout() {

    }

    public void showQuitePage(int callBackFunc) {
        quite_callfunc = callBackFunc;
    }
    // 购买商品
    public void purchase(String info, int callBackFunc) {
        purchase_callfunc = callBackFunc;
    }
    public void showUserCenter() {

    }

    public void submitePlayerData(String playerDataJson) {

    }

    /**
     * Lifecycle hooks are empty here, so overriding them adds behaviour without changing callers.
     */
    public void onStart() {

    }

    public void onDestroy() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onRestart() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onBackPressed() {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }
}
