package com.dravorio.wordgrams;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;

import java.util.ArrayList;
import java.util.function.Supplier;

import net.vallara.internal.service.iap.PurchaseActivity;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * WordApplication on a device that has Google Play. Before the app starts, the device offers the
 * Play billing stand-in: binding its bind intent answers the stand-in's binder, and
 * queryIntentServices lists it. The device also records the activities the app asks to start
 * (PurchaseActivity), for the test or host to launch. The record is static because the service
 * library keeps the first Application of the process, also across tests.
 */
public class PlayDeviceApplication extends WordApplication {
    /**
     * Guarded by its own lock, since starts may come from threads other than the one taking them.
     */
    private static final ArrayList<Intent> started = new ArrayList<>();

    @Override
    public void onCreate() {
        // Registered before super.onCreate(), because the app may bind to billing while it starts,
        // and a later registration would miss that bind.
        Intent billing = PlayBillingStandIn.bindIntent();
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(billing,
                PlayBillingStandIn.componentName(), PlayBillingStandIn.binder(this));
        shadowOf(getPackageManager()).addResolveInfoForIntent(billing, PlayBillingStandIn.resolveInfo());
        super.onCreate();
    }

    @Override
    public void startActivity(Intent intent) {
        synchronized (started) {
            started.add(intent);
        }
        // The start is still passed on, so Robolectric records it as well.
        super.startActivity(intent);
    }

    /** The oldest activity start not yet taken, or null. */
    public static Intent nextStartedActivity() {
        synchronized (started) {
            return started.isEmpty() ? null : started.remove(0);
        }
    }

    /**
     * The device's part of a purchase: launches the PurchaseActivity the app started, waits for
     * its buy intent and hands it the Play purchase screen's answer.
     */
    public static void answerPurchaseScreen() throws InterruptedException {
        // The PurchaseActivity start may come from a worker thread, so this waits for it rather
        // than expecting it already.
        Intent launch = await(PlayDeviceApplication::nextStartedActivity);
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, launch).setup().get();
        // The buy intent is asked for after setup() and possibly not at once, hence the second
        // wait.
        ShadowActivity.IntentSenderRequest buy = await(() -> shadowOf(activity).getLastIntentSenderRequest());
        Instrumentation.ActivityResult answer = PlayBillingStandIn.answerPurchaseScreen();
        // Answered with the request's own code, as the system does.
        shadowOf(activity).callOnActivityResult(buy.requestCode, answer.getResultCode(), answer.getResultData());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the supplier gives a value (10 s at most; worker threads run meanwhile). */
    public static <T> T await(Supplier<T> supplier) throws InterruptedException {
        // Polls every 10 ms; the sleep gives worker threads real time between looper runs.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = supplier.get();
            if (value != null) {
                return value;
            }
        }
        Assert.fail("timed out");
        // Never reached, because fail always throws; the return is needed only for the method to
        // compile.
        return null;
    }
}
