/*
 * Holds one unit's settings parsed from JSON, either a server reply or AdStorage's stored copy.
 * parse fills the fields in place and returns this, so each parse should use a fresh instance.
 * Fields read before a failure keep their values.
 */
package com.dallero.sdk.request;

import android.content.Context;

import com.dallero.sdk.util.AdLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A unit's settings, as the first stage of a load returns them and as AdStorage keeps them for
 * the gate. A reply that does not parse leaves responseCode 0, which the loader reports as
 * internalError.
 */
public class AdModel {

    /**
     * Set to 0 after any parse failure. parse requires this key; without it the parse fails.
     */
    private int responseCode;
    private String unitCode;
    private int adId;
    private AdType adType;
    private String value;
    private boolean timeBased;
    /**
     * When read from AdStorage, this holds the date and the time joined by three spaces.
     */
    private String date;
    private String time;
    private String fileType;
    private boolean closeEnable;
    private int count;
    private int status;

    public AdModel parse(Context context, String json) {
        try {
            JSONObject object = new JSONObject(json);
            responseCode = object.getInt("responseCode");
            unitCode = object.optString("unitCode", null);
            adId = object.optInt("adId");
            // The name must match an AdType constant exactly; any other name throws
            // IllegalArgumentException, which is caught below as a failed parse. A missing key
            // leaves null.
            adType = object.has("adType") ? AdType.valueOf(object.getString("adType")) : null;
            value = object.optString("value", null);
            timeBased = object.optBoolean("timeBased");
            date = object.optString("date", null);
            time = object.optString("time", null);
            fileType = object.optString("fileType", null);
            closeEnable = object.optBoolean("closeEnable");
            count = object.optInt("count");
            status = object.optInt("status");
        } catch (JSONException | IllegalArgumentException e) {
            // Fields set before the failing key are kept; only the code marks the failure.
            responseCode = 0;
            AdLogger.log(context, e);
        }
        return this;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public int getAdId() {
        return adId;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getValue() {
        return value;
    }

    public boolean isTimeBased() {
        return timeBased;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getFileType() {
        return fileType;
    }

    public boolean isCloseEnable() {
        return closeEnable;
    }

    public int getCount() {
        return count;
    }

    public int getStatus() {
        return status;
    }

    /**
     * status is the only field that can change after parsing.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
