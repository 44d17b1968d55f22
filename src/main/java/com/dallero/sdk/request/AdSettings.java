/*
 * Holds one ad, parsed from a server reply or from AdStorage, and carries it to ADView as a
 * Parcelable. parse fills the fields in place. A reply that is not JSON or lacks responseCode ends
 * with adBody null, while an empty adBody string stays empty rather than null. The Parcel
 * constructor and writeToParcel move the same six fields in the same order.
 */
package com.dallero.sdk.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dallero.sdk.util.AdLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad, as the second stage of a load returns it; it travels to ADView in an Intent. A reply
 * that does not parse, or has no adBody, leaves adBody null, which the handler reports as
 * internalError.
 */
public class AdSettings implements Parcelable {

    private int responseCode;
    private String adBody;
    private int adId;
    private int tariff;
    private String verifyToken;
    private String unitCode;

    public AdSettings() {
    }

    public AdSettings parse(Context context, String json) {
        try {
            JSONObject object = new JSONObject(json);
            responseCode = object.getInt("responseCode");
            // An absent key gives null; an empty string is kept as it is.
            adBody = object.optString("adBody", null);
            adId = object.optInt("adId");
            tariff = object.optInt("tariff");
            verifyToken = object.optString("verifyToken", null);
            unitCode = object.optString("unitCode", null);
        } catch (JSONException e) {
            // Fields parsed before the failure keep their values; responseCode keeps its earlier
            // value, which is 0 on a fresh instance.
            adBody = null;
            AdLogger.log(context, e);
        }
        return this;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getAdBody() {
        return adBody;
    }

    public int getAdId() {
        return adId;
    }

    public int getTariff() {
        return tariff;
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    public String getUnitCode() {
        return unitCode;
    }

    /**
     * Lets the caller tag the ad with the unit it was requested for.
     */
    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    /**
     * Must read in exactly writeToParcel's order and types; changing one side alone shifts every
     * later field.
     */
    protected AdSettings(Parcel in) {
        responseCode = in.readInt();
        adBody = in.readString();
        adId = in.readInt();
        tariff = in.readInt();
        verifyToken = in.readString();
        unitCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(responseCode);
        dest.writeString(adBody);
        dest.writeInt(adId);
        dest.writeInt(tariff);
        dest.writeString(verifyToken);
        dest.writeString(unitCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Needed for getParcelable to rebuild the object in ADView.
     */
    public static final Creator<AdSettings> CREATOR = new Creator<AdSettings>() {
        @Override
        public AdSettings createFromParcel(Parcel in) {
            return new AdSettings(in);
        }

        @Override
        public AdSettings[] newArray(int size) {
            return new AdSettings[size];
        }
    };
}
