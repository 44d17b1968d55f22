package com.dallero.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * What every request says of the device and of the app's settings; the token and the test flag
 * are the ones that Dallero stored.
 */
public class DeviceInfo {

    private static final String PREFERENCES = "dallero_device";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TEST_MODE = "testMode";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void setToken(Context context, String token) {
        preferences(context).edit().putString(KEY_TOKEN, token).apply();
    }

    public static void setTestMode(Context context, boolean testMode) {
        preferences(context).edit().putBoolean(KEY_TEST_MODE, testMode).apply();
    }

    public static String getToken(Context context) {
        return preferences(context).getString(KEY_TOKEN, null);
    }

    public static boolean isTestMode(Context context) {
        return preferences(context).getBoolean(KEY_TEST_MODE, false);
    }

    /** Stable for the device: derived from its ANDROID_ID. */
    public static int getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? 0 : androidId.hashCode();
    }

    public static double getLat(Context context) {
        Location location = lastLocation(context);
        return location == null ? 0 : location.getLatitude();
    }

    public static double getLon(Context context) {
        Location location = lastLocation(context);
        return location == null ? 0 : location.getLongitude();
    }

    /** Null where the app may not read the location or none is known. */
    private static Location lastLocation(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
