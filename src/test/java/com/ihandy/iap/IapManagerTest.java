/*
 * Exercises in-app purchases and restores end to end: each test starts a purchase or restore
 * through CCNativeAPIProxy, answers or opens the purchase screen through PlayDeviceApplication,
 * then reads back the JavaScript the bridge evaluated. setUp resets the shared state first, so one
 * test's purchases and answers never leak into the next. iapJs filters the bridge's log down to
 * window.IAPPlatformAPI calls in the order they were made. awaitJs waits for a given count of
 * those calls and then lets the main looper run a while longer, so a surplus answer still shows up
 * in the exact-size assertions.
 */
package com.ihandy.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayBillingStandIn;
import com.dravorio.wordgrams.GameStart;
import com.dravorio.wordgrams.PlayDeviceApplication;
import com.dravorio.wordgrams.nativehelper.CCNativeAPIProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.vallara.internal.service.iap.PurchaseActivity;
import net.vallara.internal.service.iap.PurchaseManager;
import net.vallara.service.purchase.PurchaseItem;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IapManagerTest {
    /**
     * Both answers are compared as whole strings, so their spelling and quoting must match the
     * bridge's output character for character.
     */
    private static final String FAILED = "window.IAPPlatformAPI.onIapPurchased('{\"result\":\"failure\"}');";
    private static final String SUCCEEDED = "window.IAPPlatformAPI.onIapPurchased('{\"result\":\"successed\"}');";

    /**
     * This is the owner key given to PlayBillingStandIn.own and to getPurchases, so owned items
     * and the purchase list belong to the app under test.
     */
    private String packageName;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        PlayBillingStandIn.reset();
        GameStart.start();
        CCNativeAPIProxy.onJSInited();
        // The log is cleared after onJSInited, so JavaScript evaluated during start-up is not
        // counted as a purchase answer.
        Cocos2dxJavascriptJavaBridge.clearEvaluated();
        packageName = RuntimeEnvironment.getApplication().getPackageName();
    }

    @Test
    public void billingIsAvailableAfterStartUp() {
        assertTrue(PurchaseItem.isBillingAvailable());
    }

    @Test
    public void unpaidPurchaseFailsOncePerPurchase() throws Exception {
        // The expected list grows with i: after the first round it holds exactly one failure,
        // after the second exactly two, so a duplicate answer to either purchase breaks the
        // equality.
        for (int i = 1; i <= 2; i++) {
            CCNativeAPIProxy.purchase("remove_ads");
            PlayDeviceApplication.answerPurchaseScreen();
            assertEquals(Collections.nCopies(i, FAILED), iapJs());
        }
    }

    @Test
    public void purchaseWhileAnotherAwaitsItsScreenFailsAtOnce() throws Exception {
        CCNativeAPIProxy.purchase("remove_ads");
        // The first purchase's screen has not been answered yet, so this second purchase must fail
        // straight away rather than queue.
        CCNativeAPIProxy.purchase("coins_pack_large");
        PlayDeviceApplication.answerPurchaseScreen();
        assertEquals(Collections.nCopies(2, FAILED), iapJs());
        // No further screen is waiting after the one answered, which shows the second purchase
        // never launched its own.
        assertNull(PlayDeviceApplication.nextStartedActivity());
    }

    @Test
    public void itemOwnedBeforeTheInventoryKnowsIsVerifiedFromBilling() throws Exception {
        // A one-element array lets the callback lambda set a flag that the test can read
        // afterwards.
        boolean[] loaded = {false};
        PurchaseManager.getInstance().refreshInventory(false, (products, e) -> loaded[0] = true);
        // await keeps polling while the supplier returns null, so a false flag is mapped to null
        // and true ends the wait.
        PlayDeviceApplication.await(() -> loaded[0] ? true : null);
        // The item is made owned only after the inventory has loaded, so the inventory cannot know
        // about it and the purchase has to check billing.
        PlayBillingStandIn.own(packageName, "coins_pack_small", "inapp");
        CCNativeAPIProxy.purchase("coins_pack_small");
        // the purchase screen finds the item already owned and closes at once
        Intent launch = PlayDeviceApplication.await(PlayDeviceApplication::nextStartedActivity);
        // The screen is built from the captured launch intent and run through its lifecycle by
        // hand, instead of being answered with answerPurchaseScreen.
        Robolectric.buildActivity(PurchaseActivity.class, launch).setup();
        awaitJs(1);
        assertEquals(Arrays.asList(SUCCEEDED), iapJs());
    }

    @Test
    public void paidConsumableIsVerifiedConsumedAndReported() throws Exception {
        PlayBillingStandIn.reportPurchase("coins_pack_small");
        CCNativeAPIProxy.purchase("coins_pack_small");
        PlayDeviceApplication.answerPurchaseScreen();
        awaitJs(1);
        assertEquals(Arrays.asList(SUCCEEDED), iapJs());
        // Billing is queried directly through the service's binder (API version 3, type inapp, no
        // continuation token). An empty purchase list shows the item was consumed after it was
        // verified.
        IInAppBillingService billing = IInAppBillingService.Stub.asInterface(
                PlayBillingStandIn.binder(RuntimeEnvironment.getApplication()));
        assertEquals(Collections.emptyList(),
                billing.getPurchases(3, packageName, "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
    }

    @Test
    public void removedListenerHearsNoPendingPurchase() throws Exception {
        CCNativeAPIProxy.purchase("coins_pack_large");
        // Idling first lets the purchase's queued start-up steps run before the listener is
        // removed.
        shadowOf(Looper.getMainLooper()).idle();
        CCNativeAPIProxy.removePurchaseListener();
        PlayDeviceApplication.answerPurchaseScreen();
        assertEquals(Collections.emptyList(), iapJs());
    }

    @Test
    public void restoreAnswersOnceWithOwnedProductOrFailure() throws Exception {
        // The restores are awaited one at a time, so the three answers arrive in a known order. An
        // owned product answers successed with its id, an unowned one answers successed with an
        // empty id, and a billing error answers failure with no id.
        PlayBillingStandIn.own(packageName, "vip_monthly", "subs");
        CCNativeAPIProxy.restorePurchase("vip_monthly");
        awaitJs(1);
        CCNativeAPIProxy.restorePurchase("remove_ads");
        awaitJs(2);
        PlayBillingStandIn.setBillingError(true);
        CCNativeAPIProxy.restorePurchase("vip_monthly");
        awaitJs(3);
        List<String> js = iapJs();
        assertEquals(3, js.size());
        assertRestored(js.get(0), "successed", "vip_monthly");
        assertRestored(js.get(1), "successed", "");
        assertRestored(js.get(2), "failure", null);
    }

    /** Checks one onIapRestored call: its result, and its product_id (null: none sent). */
    private static void assertRestored(String js, String result, String productId) throws Exception {
        String prefix = "window.IAPPlatformAPI.onIapRestored('";
        assertTrue(js, js.startsWith(prefix) && js.endsWith("');"));
        // The JSON is what lies between the prefix and the three-character tail "');". For
        // example, an answer carrying only a result parses to one key.
        JSONObject answer = new JSONObject(js.substring(prefix.length(), js.length() - 3));
        assertEquals(js, result, answer.getString("result"));
        // opt returns null for an absent key, so a null productId checks that no product_id was
        // sent, and the length check rules out extra keys.
        assertEquals(js, productId, answer.opt("product_id"));
        assertEquals(js, productId == null ? 1 : 2, answer.length());
    }

    /** Waits for the count of IAP answers to JS to reach count, then a little for any extra. */
    private static void awaitJs(int count) throws InterruptedException {
        PlayDeviceApplication.await(() -> iapJs().size() >= count ? true : null);
        // After the count is reached, 20 rounds of idling with a 10 ms sleep give late or
        // duplicate answers about 200 ms to appear.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static List<String> iapJs() {
        List<String> js = new ArrayList<>();
        for (String s : Cocos2dxJavascriptJavaBridge.getEvaluated()) {
            if (s.startsWith("window.IAPPlatformAPI.")) {
                js.add(s);
            }
        }
        return js;
    }
}
