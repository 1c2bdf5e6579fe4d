package com.tormerio.app.framework;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's GDPR consent state, kept in the default preferences (so every process sees it) under
 * PREF_STATE as the state's name, and the GDPR-user flag under PREF_GDPR_USER. The app itself
 * never writes them. Listeners hear of each change of the stored state.
 */
public class GdprManager {
    static final String PREF_STATE = "hs.app.gdpr.state";
    private static final String PREF_GDPR_USER = "hs.app.gdpr.is_gdpr_user";

    public enum GdprState { UNKNOWN, ACCEPTED, DECLINED }

    public interface GdprListener {
        void onStateChanged(GdprState oldState, GdprState newState);
    }

    private static final List<GdprListener> listeners = new ArrayList<>();
    /**
     * Last state seen; lets the preference listener report only real changes.
     */
    private static GdprState knownState = GdprState.UNKNOWN;
    // Held here because SharedPreferences keeps its listeners only weakly.
    private static SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    /**
     * Reads the stored state and starts watching it for changes.
     */
    public static void initialize() {
        knownState = getState();
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Changes to any other key of the default preferences also arrive here.
                if (!PREF_STATE.equals(key)) {
                    return;
                }
                GdprState oldState = knownState;
                GdprState newState = getState();
                // Rewriting the same state, or an unreadable name while UNKNOWN, notifies no one.
                if (oldState == newState) {
                    return;
                }
                knownState = newState;
                // Iterates a copy so a listener may add listeners while being called.
                for (GdprListener listener : new ArrayList<>(listeners)) {
                    listener.onStateChanged(oldState, newState);
                }
            }
        };
        prefs().registerOnSharedPreferenceChangeListener(prefsListener);
    }

    /**
     * The stored state; UNKNOWN when none or an unknown name is stored.
     */
    public static GdprState getState() {
        try {
            // Stored as the enum name, e.g. "DECLINED"; another case such as "declined" reads as
            // UNKNOWN.
            return GdprState.valueOf(prefs().getString(PREF_STATE, GdprState.UNKNOWN.name()));
        } catch (IllegalArgumentException e) {
            return GdprState.UNKNOWN;
        }
    }

    public static boolean isGdprUser() {
        return prefs().getBoolean(PREF_GDPR_USER, false);
    }

    /**
     * Listeners are never removed; one added twice is called twice.
     */
    public static void addListener(GdprListener listener) {
        listeners.add(listener);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(HSApplication.getContext());
    }
}
