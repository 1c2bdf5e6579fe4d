/*
 * Stand-in for the Google Play Store's in-app billing service (package com.android.vending, bound
 * with action com.android.vending.billing.InAppBillingService.BIND) and its purchase screen. It
 * keeps the account's purchases in memory and signs each with its own RSA key, which
 * standin.ReceiptVerifierStandIn checks. The purchase screen answers "not paid" (RESULT_CANCELED,
 * RESPONSE_CODE 1) unless a test has called reportPurchase for that product.
 *
 * The device's part (Robolectric, before the app starts): bind intent bindIntent() answers
 * componentName() and binder(context); queryIntentServices(bindIntent()) lists resolveInfo().
 * Then, once PurchaseActivity has launched the buy intent, the screen's answer is
 * answerPurchaseScreen(), handed to PurchaseActivity.onActivityResult with the request code used.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayBillingStandIn extends IInAppBillingService.Stub {
    private static final String PACKAGE = "com.android.vending";
    private static final int OK = 0, CANCELED = 1, UNAVAILABLE = 3, ALREADY_OWNED = 7, NOT_OWNED = 8;

    /** One purchase the account holds. */
    private static final class Owned {
        final String type;
        final String token;
        final JSONObject data;
        final String signature;

        Owned(String type, JSONObject data) {
            this.type = type;
            this.token = data.optString("purchaseToken");
            this.data = data;
            this.signature = sign(data.toString());
        }
    }

    /**
     * The key pair is made fresh on each run, so signatures check only against publicKey() in this
     * stub, unlike Google Play, which signs with the key pair tied to the app's own licensing key.
     */
    private static final KeyPair KEYS = newKeyPair();
    private static final List<Owned> owned = new ArrayList<>();
    private static final Set<String> paid = new HashSet<>();
    private static boolean billingError;
    private static JSONObject screen;
    private static PlayBillingStandIn instance;

    private final Context context;

    private PlayBillingStandIn(Context context) {
        this.context = context;
    }

    public static synchronized IBinder binder(Context context) {
        if (instance == null) {
            instance = new PlayBillingStandIn(context.getApplicationContext());
        }
        return instance;
    }

    public static ComponentName componentName() {
        return new ComponentName(PACKAGE, "com.android.vending.billing.InAppBillingService");
    }

    public static Intent bindIntent() {
        return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(PACKAGE);
    }

    public static ResolveInfo resolveInfo() {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = PACKAGE;
        info.serviceInfo.name = componentName().getClassName();
        return info;
    }

    /** The key that checks the signatures of this service's purchases. */
    public static PublicKey publicKey() {
        return KEYS.getPublic();
    }

    /** Test only: the next purchase screen for this product is paid. */
    public static synchronized void reportPurchase(String sku) {
        paid.add(sku);
    }

    /** Test only: the account already holds this product ("inapp" or "subs") for the package. */
    public static synchronized void own(String packageName, String sku, String type) {
        owned.add(new Owned(type, purchaseData(packageName, sku, "")));
    }

    /** Test only: while set, every billing call answers BILLING_UNAVAILABLE. */
    public static synchronized void setBillingError(boolean error) {
        billingError = error;
    }

    /** Test only: forgets purchases, payments, the error switch and any open screen. */
    public static synchronized void reset() {
        owned.clear();
        paid.clear();
        billingError = false;
        screen = null;
    }

    /**
     * The purchase screen's answer to the last buy intent: the signed purchase when a test paid for
     * the product, otherwise left unpaid.
     */
    public static synchronized Instrumentation.ActivityResult answerPurchaseScreen() {
        if (screen == null) {
            throw new IllegalStateException("no purchase screen is open");
        }
        JSONObject buy = screen;
        screen = null;
        String sku = buy.optString("productId");
        if (!paid.remove(sku)) {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED,
                    new Intent().putExtra("RESPONSE_CODE", CANCELED));
        }
        Owned purchase = new Owned(buy.optString("type"),
                purchaseData(buy.optString("packageName"), sku, buy.optString("developerPayload")));
        owned.add(purchase);
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", purchase.data.toString())
                .putExtra("INAPP_DATA_SIGNATURE", purchase.signature));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        synchronized (PlayBillingStandIn.class) {
            // apiVersion, packageName and type are ignored in this stub, unlike Google Play, which
            // answers BILLING_UNAVAILABLE for an API version or product type it does not support.
            return billingError ? UNAVAILABLE : OK;
        }
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        synchronized (PlayBillingStandIn.class) {
            if (billingError) {
                return response(UNAVAILABLE);
            }
            // Any product ID is accepted, and the owned check ignores type in this stub, unlike
            // Google Play, which answers ITEM_UNAVAILABLE for a product it does not sell.
            if (find(packageName, sku) != null) {
                return response(ALREADY_OWNED);
            }
            try {
                screen = new JSONObject().put("packageName", packageName).put("productId", sku).put("type", type)
                        .put("developerPayload", developerPayload);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            Intent intent = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE)
                    .putExtra("buy", screen.toString());
            Bundle bundle = response(OK);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
            String type, String developerPayload) {
        // oldSkus is ignored in this stub, so the old subscriptions stay owned after the buy,
        // unlike Google Play, where the new subscription replaces them.
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }

    /** All owned purchases of the type in one page. */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        synchronized (PlayBillingStandIn.class) {
            if (billingError) {
                return response(UNAVAILABLE);
            }
            ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
            for (Owned o : owned) {
                if (o.type.equals(type) && o.data.optString("packageName").equals(packageName)) {
                    data.add(o.data.toString());
                    signatures.add(o.signature);
                }
            }
            // No INAPP_PURCHASE_ITEM_LIST is put and continuationToken is ignored in this stub,
            // unlike Google Play, which also lists the product IDs.
            Bundle bundle = response(OK);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }
    }

    /** Only one-time ("inapp") purchases can be consumed. */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (PlayBillingStandIn.class) {
            if (billingError) {
                return UNAVAILABLE;
            }
            for (Iterator<Owned> it = owned.iterator(); it.hasNext(); ) {
                Owned o = it.next();
                if (o.token.equals(purchaseToken) && o.type.equals("inapp")
                        && o.data.optString("packageName").equals(packageName)) {
                    it.remove();
                    return OK;
                }
            }
            return NOT_OWNED;
        }
    }

    private static Owned find(String packageName, String sku) {
        for (Owned o : owned) {
            if (o.data.optString("packageName").equals(packageName) && o.data.optString("productId").equals(sku)) {
                return o;
            }
        }
        return null;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static JSONObject purchaseData(String packageName, String sku, String developerPayload) {
        String token = UUID.randomUUID().toString();
        try {
            return new JSONObject().put("orderId", "GPA.STANDIN-" + token.substring(0, 8)).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(KEYS.getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
