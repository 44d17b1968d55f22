package com.dallero.sdk.util;

import android.content.Context;
import android.util.Log;

import java.util.Date;

/**
 * Logs errors with the package of the app they happen in, and measures the gate's intervals.
 */
public class AdLogger {

    private static final String TAG = "DalleroError";

    public static void log(Context context, String message) {
        Log.w(TAG, context.getPackageName() + ": " + message);
    }

    public static void log(Context context, Exception e) {
        Log.w(TAG, context.getPackageName(), e);
    }

    /**
     * Whole minutes from the first date to the second, counted in whole seconds.
     */
    public static int getDifference(Date from, Date to) {
        return (int) ((to.getTime() / 1000 - from.getTime() / 1000) / 60);
    }
}
