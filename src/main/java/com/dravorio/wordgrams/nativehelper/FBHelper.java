/*
 * Handles Facebook login, account binding, app events and server sync through static state that
 * init must set up first. init stores the activity and context, starts the Facebook SDK and
 * registers the login callback. The hosting activity must also forward onActivityResult here so
 * that callback fires. STATUS records whether the current flow is login, bind or invite, and it
 * decides which JavaScript callback, onLoginFBAccount or onBindFBAccount, receives the result.
 * Server calls run on new threads with blocking HTTP POSTs. Two of them report back through
 * onLoginWithTokenFinished or onRestoreDataFinished.
 */
package com.dravorio.wordgrams.nativehelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.gson.Gson;
import com.tormerio.app.framework.HSApplication;
import net.vallara.internal.service.http.HttpConnection;
import net.vallara.internal.service.http.HttpRequest;
import com.tormerio.commons.util.Logger;
import com.dravorio.wordgrams.utils.ApiResult;
import com.dravorio.wordgrams.utils.TrackEventName;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FBHelper {
    /**
     * Created in init. onActivityResult dereferences it, so calling that method before init throws
     * NullPointerException.
     */
    static CallbackManager callbackManager;

    public static Context mContext;
    public static Activity mActivity;

    /**
     * STATUS holds one of these three values, or -1 before any login or bind call. At -1 or
     * STATUS_INVITE, the login callbacks show a toast but send nothing to JavaScript.
     */
    public static int STATUS_BIND = 1;
    public static int STATUS_LOGIN = 0;
    public static int STATUS_INVITE = 2;
    public static int STATUS = -1;
    public static String TAG = "FBHelper";
    /**
     * Set to "true" or "false" by _loginWithPermission and copied into the JSON that _login sends.
     * It stays set until the next _loginWithPermission call.
     */
    public static String aready_login = "false";

    public static void init(Activity activity) {
        mActivity = activity;
        mContext = HSApplication.getContext();

        // just for check key hash
        try {
            final PackageInfo info = mActivity.getPackageManager().getPackageInfo(
                    mActivity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = new String(Base64.encodeToString(md.digest(), Base64.DEFAULT));
                Log.d("KeyHash:", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e1) {
        } catch (NoSuchAlgorithmException e) {
        }


        // The SDK is initialized before the app is activated and before the callback manager is
        // created, so those calls run on a started SDK.
        FacebookSdk.sdkInitialize(mContext);
        AppEventsLogger.activateApp(mContext);
        callbackManager = CallbackManager.Factory.create();

        // Registered once per init call. Results arrive only after the activity forwards
        // onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        showToast("Login success");
                        _login(loginResult.getAccessToken().getToken());
                    }

                    @Override
                    public void onCancel() {
                        showToast("Login cancel");
                        // Cancel and error are reported only in bind or login mode, with the same
                        // payload shape and a different callback name.
                        if (STATUS == STATUS_BIND) {
                            Map<String, String> ret = new HashMap<>();
                            ret.put("result", ApiResult.cancel);
                            String json_ret = new Gson().toJson(ret);
                            NativeAPI.sharedInstance().callPlatformJS("onBindFBAccount", json_ret);
                        } else if (STATUS == STATUS_LOGIN) {
                            Map<String, String> ret = new HashMap<>();
                            ret.put("result", ApiResult.cancel);
                            String json_ret = new Gson().toJson(ret);
                            NativeAPI.sharedInstance().callPlatformJS("onLoginFBAccount", json_ret);
                        }

                    }

                    @Override
                    public void onError(FacebookException e) {
                        showToast("Login failure");
                        if (STATUS == STATUS_BIND) {
                            Map<String, String> ret = new HashMap<>();
                            // The failure result is built from the exception's text, so JavaScript
                            // receives a description of the error.
                            ret.put("result", ApiResult.failure(e.toString()));
                            String json_ret = new Gson().toJson(ret);
                            NativeAPI.sharedInstance().callPlatformJS("onBindFBAccount", json_ret);
                        } else if (STATUS == STATUS_LOGIN) {
                            Map<String, String> ret = new HashMap<>();
                            ret.put("result", ApiResult.failure(e.toString()));
                            String json_ret = new Gson().toJson(ret);
                            NativeAPI.sharedInstance().callPlatformJS("onLoginFBAccount", json_ret);
                        }
                    }
                });
    }

    /**
     * Sends a success result built from the token. The token is put under both input_token and
     * access_token, for example {"result":…, "input_token":"t", "access_token":"t",
     * "aready_login":"false"}. The key order is not fixed, because a HashMap is used.
     */
    public static void _login(String token) {
        Map<String, String> ret = new HashMap<>();
        ret.put("result", ApiResult.successed);
        ret.put("input_token", token);
        ret.put("access_token", token);
        ret.put("aready_login", aready_login);
        String json_ret = new Gson().toJson(ret);
        Logger.debug("facebook login player info aready_login " + aready_login);
        if (STATUS == STATUS_BIND) {
            NativeAPI.sharedInstance().callPlatformJS("onBindFBAccount", json_ret);
        } else if (STATUS == STATUS_LOGIN) {
            // In login mode, a friends request is also started asynchronously, and its response is
            // only logged. The JavaScript callback below is sent right away, without waiting for
            // that request.
            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/friends",
                    null,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            Log.e("respose", response.toString());
                        }}).executeAsync();
            NativeAPI.sharedInstance().callPlatformJS("onLoginFBAccount", json_ret);
        }
    }

    /**
     * Must be called from the hosting activity's onActivityResult, or the LoginManager callback
     * registered in init never runs.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Expects JSON with a string "token" and an int "gold". A missing key or a non-int gold throws
     * JSONException, which sends a failure result. The work runs on a new thread because
     * executeSync blocks.
     */
    public static void loginWithAccessToken(final String params) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json_params = new JSONObject(params);
                            String token = json_params.getString("token");
                            int gold = json_params.getInt("gold");

                            // login to game_server
                            String url = "https://203.0.113.10/api/auth_login/";
                            Logger.debug("url " + url);
                            // Only whether the token is empty is logged, never its value.
                            Logger.debug("token " + (token.isEmpty() ? "empty" : "present"));
                            Logger.debug("gold " + gold);
                            HttpRequest http = new HttpRequest(url, HttpConnection.Method.POST);
                            JSONObject param = new JSONObject();
                            // The server receives the device id as uid, a fixed channel, the
                            // token, and gold sent as text, for example "120".
                            param.put("uid", NativeAPI.sharedInstance().getDeviceId());
                            param.put("channel", "wordgram");
                            param.put("token", token);
                            param.put("gold", "" + gold);
                            Logger.debug("https://203.0.113.10/api/auth_login/" + " param channel wordgram, gold " + gold);
                            http.setBody(param.toString());
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Accept", "Application/json");
                            headers.put("Content-Type", "application/json");
                            http.addHeaders(headers);
                            http.executeSync();
                            // On success, the raw response text goes to JavaScript unchanged. On
                            // an HTTP failure, a generic failure result is sent. The callback runs
                            // on this worker thread.
                            if (http.isSuccessful()) {
                                Logger.debug("" + http.getStatusCode());
                                onLoginWithTokenFinished(http.getResponseString());
                            } else {
                                Logger.debug("connection error " + http.getStatusCode() + " " + http.getError());
                                onLoginWithTokenFinished(ApiResult.failure());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onLoginWithTokenFinished(ApiResult.failure());
                        }
                    }
                }
        ).start();
    }

    /**
     * Posts the fid, gold and stage values to the server on a new thread. The outcome is only
     * logged; no JavaScript callback is sent, including when the params do not parse.
     */
    public static void sendDataToFB(final String params) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Logger.debug("send data to fb success");
                            JSONObject json_params = new JSONObject(params);
                            String fid = json_params.getString("fid");
                            int gold = json_params.getInt("gold");
                            int stage = json_params.getInt("stage");

                            // upload progress to game_server
                            String url = "http://203.0.113.10/api/set_facebook_data/";
                            HttpRequest http = new HttpRequest(url, HttpConnection.Method.POST);
                            JSONObject param = new JSONObject();

                            param.put("channel", "wordgram");
                            param.put("fid", fid);
                            // Gold and stage are sent as strings, for example "250" and "12".
                            param.put("gold", "" + gold);
                            param.put("stage", "" + stage);
                            http.setBody(param.toString());
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Accept", "Application/json");
                            headers.put("Content-Type", "application/json");
                            http.addHeaders(headers);
                            http.executeSync();
                            if (http.isSuccessful()) {
                                Logger.debug("send data to fb success" + http.getResponseString());
                            } else {
                                Logger.debug("connection error " + http.getStatusCode() + " " + http.getError());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        ).start();
    }

    /**
     * Asks the server for the data saved under "fid" and always answers through
     * onRestoreDataFinished: with the response text on success, or with a failure result on an
     * HTTP or JSON error.
     */
    public static void restoreDataFromFB(final String params) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Logger.debug("restore data from fb");
                            JSONObject json_params = new JSONObject(params);
                            String fid = json_params.getString("fid");

                            // fetch saved progress from game_server
                            String url = "http://203.0.113.10/api/restore_facebook_data/";
                            HttpRequest http = new HttpRequest(url, HttpConnection.Method.POST);
                            JSONObject param = new JSONObject();

                            param.put("channel", "wordgram");
                            param.put("fid", fid);
                            http.setBody(param.toString());
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Accept", "Application/json");
                            headers.put("Content-Type", "application/json");
                            http.addHeaders(headers);
                            http.executeSync();
                            if (http.isSuccessful()) {
                                Logger.debug("restore data from fb success" + http.getResponseString());
                                onRestoreDataFinished(http.getResponseString());
                            } else {
                                Logger.debug("connection error " + http.getStatusCode() + " " + http.getError());
                                onRestoreDataFinished(ApiResult.failure());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onRestoreDataFinished(ApiResult.failure());
                        }
                    }
                }
        ).start();
    }

    /**
     * Both finish methods are called from the worker threads above, so callPlatformJS runs off the
     * main thread here.
     */
    public static void onRestoreDataFinished(final String jsonString) {
        NativeAPI.sharedInstance().callPlatformJS("onRestoreDataFinished", jsonString);
    }

    public static void onLoginWithTokenFinished(final String jsonString) {
        NativeAPI.sharedInstance().callPlatformJS("onLoginWithTokenFinished", jsonString);
    }

    /**
     * An empty params string logs in with default permissions. Otherwise, the presence of an
     * "invite" key, whatever its value, opens the invite dialog instead of logging in. A
     * "permission" value such as "email,user_friends" is passed on as a comma-separated list.
     * Malformed JSON is only printed, with no JavaScript callback, and STATUS stays STATUS_LOGIN.
     */
    public static void login(final String params) {
        STATUS = STATUS_LOGIN;
        if (params.isEmpty()) {
            _loginWithPermission("");
        } else {
            try {
                JSONObject json_params = new JSONObject(params);
                String permission = "";
                if (json_params.has("permission")) {
                    permission = json_params.getString("permission");
                }
                if (json_params.has("invite")) {
                    STATUS = STATUS_INVITE;
                    _invite_friends();

                } else {
                    _loginWithPermission(permission);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void _invite_friends() {
        // When the dialog cannot be shown, nothing happens and no callback is sent.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                    .setPreviewImageUrl("https://gss0.baidu" +
                            ".com/-4o3dSag_xI4khGko9WTAnF6hhy/zhidao/pic/item/d01373f082025aaf30191152f9edab64034f1a7b" +
                            ".jpg")
                    .build();
            AppInviteDialog.show(mActivity, content);
        }
    }

    private static void _loginWithPermission(String readPermissions) {
        Logger.debug("logging in facebook");
        AccessToken token = AccessToken.getCurrentAccessToken();
        // A stored non-empty token skips the login UI, and _login runs immediately on the calling
        // thread with aready_login "true".
        if (token == null || token.getToken().isEmpty()) {
            aready_login = "false";
            List<String> permissions = new ArrayList<>();
            // Splitting "" yields one empty string, which the isEmpty check skips. Likewise
            // "email,,x" yields only email and x.
            String[] read_permissions = readPermissions.split(",");
            for (int i = 0;
                 i < read_permissions.length;
                 ++i) {
                if (!read_permissions[i].isEmpty()) {
                    permissions.add(read_permissions[i]);
                }
            }

            // by default
            permissions.add("public_profile");
            Logger.debug("logging in facebook with read permission");
            // The outcome arrives later through the callback registered in init.
            LoginManager.getInstance().logInWithReadPermissions(mActivity, permissions);
        } else {
            // already login
            aready_login = "true";
            Logger.debug("logging in facebook already logged in");
            _login(token.getToken());
        }

    }

    public static void showAccountBindingEx(final String params) {
        // Logging out first means _loginWithPermission never finds a token. Binding therefore
        // always opens the login UI and reports aready_login "false".
        LoginManager.getInstance().logOut();
        STATUS = STATUS_BIND;
        try {
            // Unlike login, an empty params string fails to parse here, so no login starts. The
            // logout and the bind STATUS have already taken effect by then.
            JSONObject json_params = new JSONObject(params);
            String permission = "";
            if (json_params.has("permission")) {
                permission = json_params.getString("permission");
            }
            _loginWithPermission(permission);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Params are parsed before the event name is checked, so invalid JSON is only printed for any
     * name. Names that match none of the branches are ignored.
     */
    public static void trackEvent(final String eventName, String params) {
        Log.e(TAG, "trackEvent:" + params);
        try {
            JSONObject json_params = new JSONObject(params);
            if (eventName.equals(TrackEventName.EVENTNAME_REGISTER)) {
                AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
                Bundle parameters = new Bundle();
                String ac_type = json_params.getString("account_type");
                parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, ac_type);
                logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
            } else if (eventName.equals(TrackEventName.EVENTNAME_LOGIN)) {
                // login is not tracked
            } else if (eventName.equals(TrackEventName.EVENTNAME_PURCHASE)) {
                String currency;
                String price;
                // When tracking_currency is present, tracking_currency and tracking_price are
                // used. Otherwise currency and price are used.
                if (json_params.has("tracking_currency")) {
                    currency = json_params.getString("tracking_currency");
                    price = json_params.getString("tracking_price");
                } else {
                    currency = json_params.getString("currency");
                    price = json_params.getString("price");
                }
                AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
                Bundle parameters = new Bundle();
                parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
                parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                String order_id = json_params.getString("order_id");
                parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, order_id);
                parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
                // The price text is parsed as the purchase amount, so "0.99" is logged as 0.99. A
                // non-numeric price throws NumberFormatException, which the JSONException handler
                // does not catch, so it reaches the caller.
                logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, Double.parseDouble(price), parameters);
            } else if (eventName.equals(TrackEventName.EVENTNAME_FINISHTUTORIAL)) {
                AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
                Bundle parameters = new Bundle();
                String tutorial_id = json_params.getString("id");
                parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, tutorial_id);
                parameters.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, 1);
                logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, parameters);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void showToast(String text) {
        // Uses the stored activity, so it depends on init having run.
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }

    public static void luaShowFacebookPage(String page_id) {
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + page_id)));
        } catch (Exception e) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/" + page_id)));
        }
    }
}
