/*
 * Persists per-unit ad state in a private shared-preferences file, so gating and checked ads
 * survive restarts. Each unit has two entries, keyed by prefix and unit code. The gating model is
 * written whole by saveModel or one field at a time by updateCount and updateDateTime. The checked
 * ad's settings are written by saveSettings and read back by getSettings. Both model paths end in
 * putModel, which stamps adId, adType and timeBased and commits.
 */
package com.dallero.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallero.sdk.manager.AdManager;
import com.dallero.sdk.request.AdModel;
import com.dallero.sdk.request.AdSettings;
import com.dallero.sdk.request.AdType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps, per unit code, the AdModel that gates the unit and the AdSettings of its checked ad, as
 * JSON in the app's shared preferences, so both outlive a restart. A model's date holds its date
 * and time joined by three spaces.
 */
public class AdStorage {

    private static final String PREFERENCES = "dallero_ads";
    /**
     * A unit u is stored under model_u and settings_u.
     */
    private static final String MODEL = "model_";
    private static final String SETTINGS = "settings_";

    private final Context context;
    private final SharedPreferences preferences;

    public AdStorage(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Null when the unit has no stored model. */
    public AdModel getModel(String unitCode) {
        String json = preferences.getString(MODEL + unitCode, null);
        // A stored model that lacks responseCode parses with responseCode 0.
        return json == null ? null : new AdModel().parse(context, json);
    }

    public void saveModel(AdModel model) {
        try {
            JSONObject object = new JSONObject();
            object.put("responseCode", model.getResponseCode());
            object.put("unitCode", model.getUnitCode());
            object.put("value", model.getValue());
            // For example, date D and time T are stored as "D   T" under date, with T also kept
            // alone under time.
            object.put("date", model.getDate() + "   " + model.getTime());
            object.put("time", model.getTime());
            object.put("fileType", model.getFileType());
            object.put("closeEnable", model.isCloseEnable());
            object.put("count", model.getCount());
            object.put("status", model.getStatus());
            putModel(object, model.getAdId(), model.getAdType(), model.getUnitCode(), model.isTimeBased());
        } catch (JSONException e) {
            AdLogger.log(context, e);
        }
    }

    public void updateCount(int count, int adId, AdType adType, String unitCode, boolean timeBased) {
        update("count", count, adId, adType, unitCode, timeBased);
    }

    /** dateTime is the date and the time joined by three spaces. */
    public void updateDateTime(String dateTime, int adId, AdType adType, String unitCode, boolean timeBased) {
        update("date", dateTime, adId, adType, unitCode, timeBased);
    }

    /**
     * Reads the stored model, changes one field and writes it back. With no stored model it starts
     * from an empty object, so the entry then holds just this field and putModel's three.
     */
    private void update(String field, Object value, int adId, AdType adType, String unitCode, boolean timeBased) {
        try {
            JSONObject object = new JSONObject(preferences.getString(MODEL + unitCode, "{}"));
            object.put(field, value);
            putModel(object, adId, adType, unitCode, timeBased);
        } catch (JSONException e) {
            // Stored text that is not JSON is logged, and the entry is left unchanged.
            AdLogger.log(context, e);
        }
    }

    private void putModel(JSONObject object, int adId, AdType adType, String unitCode, boolean timeBased) throws JSONException {
        object.put("adId", adId);
        // org.json drops a key put with null, so a null type is stored as no key and parses back
        // as null.
        object.put("adType", adType == null ? null : adType.name());
        object.put("timeBased", timeBased);
        // apply writes to disk later, but the new value is visible at once to reads of this
        // preferences file.
        preferences.edit().putString(MODEL + unitCode, object.toString()).apply();
    }

    /** Null when no checked ad is stored for the unit. */
    public AdSettings getSettings(Context context, AdManager adManager, String unitCode) {
        String json = preferences.getString(SETTINGS + unitCode, null);
        // Only AdSettings' fields are read back; the stored validTime is not restored.
        return json == null ? null : new AdSettings().parse(context, json);
    }

    /** validTime is when the ad was checked. */
    public void saveSettings(AdSettings settings, String validTime, String unitCode) {
        try {
            JSONObject object = new JSONObject();
            object.put("responseCode", settings.getResponseCode());
            object.put("adBody", settings.getAdBody());
            object.put("adId", settings.getAdId());
            object.put("tariff", settings.getTariff());
            object.put("verifyToken", settings.getVerifyToken());
            // The key and the stored unit code both come from the argument, not from settings.
            object.put("unitCode", unitCode);
            object.put("validTime", validTime);
            preferences.edit().putString(SETTINGS + unitCode, object.toString()).apply();
        } catch (JSONException e) {
            AdLogger.log(context, e);
        }
    }
}
