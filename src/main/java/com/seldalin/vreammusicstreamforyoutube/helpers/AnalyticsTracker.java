/*
 * Writes screen views, actions and events to the debug log under one tag, through a single shared
 * instance; setContext keeps nothing.
 */
package com.seldalin.vreammusicstreamforyoutube.helpers;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service: screens, actions and events are only logged.
 */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    /**
     * Nothing is stored here, so the send methods work whether or not this was called first.
     */
    public void setContext(Context context) {
    }

    public void sendScreen(String screen) {
        Log.d(TAG, "screen " + screen);
    }

    public void sendAction(String action) {
        Log.d(TAG, "action " + action);
    }

    public void sendEvent(String label, String action) {
        Log.d(TAG, "event " + label + " " + action);
    }
}
