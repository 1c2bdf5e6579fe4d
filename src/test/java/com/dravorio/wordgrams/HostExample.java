package com.dravorio.wordgrams;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dravorio.wordgrams.nativehelper.CCNativeAPIProxy;
import com.facebook.FacebookActivity;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * Host example: runs the app under Robolectric as a device would and plays the JS engine's part.
 * It starts WordApplication (as PlayDeviceApplication, named in robolectric.properties: a device with
 * the Play billing stand-in) and AppActivity, starts the
 * stand-in HTTP server on the proxy port, then reads "method arg1 arg2 ..." lines from the file
 * named by -Dcalls and calls CCNativeAPIProxy's static method of that name by reflection, as the
 * engine's bridge does. The last argument takes the rest of the line, so JSON may hold spaces.
 * Run: mvn -q test -Dtest=HostExample -Dcalls=examples/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // Started before the app, so requests made while AppActivity starts already reach it
        // through the proxy port.
        StandInServer.start();
        AppActivity activity = GameStart.start().get();
        // Lets startup work finish first, so JS evaluated at start is not counted as the first
        // call's output.
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The first word names the method; everything after it is argument text.
            String name = line.split("\\s+", 2)[0];
            Method method = find(name);
            Class<?>[] types = method.getParameterTypes();
            String rest = line.substring(name.length()).trim();
            // Splitting into at most as many parts as there are parameters keeps the rest of the
            // line, spaces included, in the last argument. For example, "a b c" for two parameters
            // gives "a" and "b c".
            String[] parts = types.length == 0 ? new String[0] : rest.split("\\s+", types.length);
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // A missing argument becomes "" (false for a boolean); other parameters get the
                // text as is.
                String part = i < parts.length ? parts[i] : "";
                args[i] = types[i] == boolean.class ? Boolean.parseBoolean(part) : part;
            }
            // Counted before the call, so the summary reports only the JS this call produced.
            int before = Cocos2dxJavascriptJavaBridge.getEvaluated().size();
            Object result = method.invoke(null, args);
            System.out.println("call: " + line + (method.getReturnType() == void.class ? "" : " -> " + result));
            if (name.equals("purchase")) {
                // The device's part: the Play purchase screen answers the PurchaseActivity.
                PlayDeviceApplication.answerPurchaseScreen();
            }
            // Lets the call's posted and worker work finish before its started activities are
            // looked at.
            settle();
            playStartedActivities(activity);
            List<String> js = Cocos2dxJavascriptJavaBridge.getEvaluated();
            System.out.println("  (" + (js.size() - before) + " JS strings)");
        }
    }

    /**
     * The first public method with that name wins; overloads are not told apart.
     */
    private static Method find(String name) {
        for (Method method : CCNativeAPIProxy.class.getMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        throw new IllegalArgumentException("no bridge method " + name);
    }

    /**
     * The device's part for the activities the game started: prints each one, and runs the
     * Facebook login screen stand-in, handing its result back to AppActivity.
     */
    private static void playStartedActivities(AppActivity activity) throws Exception {
        ShadowActivity.IntentForResult forResult;
        // Starts for a result are taken before plain starts; only the Facebook login screen is
        // played, the others are just printed.
        while ((forResult = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            Intent intent = forResult.intent;
            System.out.println("  started for result: " + intent + " " + intent.getExtras());
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(FacebookActivity.class.getName())) {
                // Its result is read right after create(), so the screen must set it while being
                // created.
                Activity screen = Robolectric.buildActivity(FacebookActivity.class, intent).create().get();
                // The result goes back with the started intent, so it matches the request
                // AppActivity made.
                shadowOf(activity).receiveResult(intent, shadowOf(screen).getResultCode(),
                        shadowOf(screen).getResultIntent());
                settle();
            }
        }
        Intent started;
        while ((started = PlayDeviceApplication.nextStartedActivity()) != null) {
            System.out.println("  started: " + started + " " + started.getExtras());
        }
    }

    /**
     * Runs posted main-thread work, letting device time pass, until the app has been quiet for a
     * while (worker threads too).
     */
    private static void settle() throws InterruptedException {
        // Each round advances the main looper by 2 s of device time. The app counts as quiet once
        // the number of evaluated JS strings has not changed for more than 400 ms of wall time.
        // After 5 s the method returns anyway, without failing.
        long quietSince = System.currentTimeMillis();
        int seen = -1;
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            int evaluatedCount = Cocos2dxJavascriptJavaBridge.getEvaluated().size();
            if (evaluatedCount != seen) {
                seen = evaluatedCount;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                return;
            }
            // Real time for worker threads to post their results before the next round.
            Thread.sleep(25);
        }
    }
}
