/*
 * Writes SDK messages to logcat under the tag Dallero, at DEBUG unless a priority is given.
 */
package com.dallero.sdk.manager;

import android.util.Log;

/**
 * The SDK's log; priorities are android.util.Log's.
 */
public class AdLog {

    private static final String TAG = "Dallero";

    public static void log(String message) {
        log(message, Log.DEBUG);
    }

    public static void log(String message, int priority) {
        Log.println(priority, TAG, message);
    }

    /**
     * Events go under their own tag, DalleroEvent, so they can be filtered apart.
     */
    public static void logEvent(String event, int priority) {
        Log.println(priority, TAG + "Event", event);
    }
}
