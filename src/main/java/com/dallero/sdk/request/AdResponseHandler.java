/*
 * Runs the final stage of an ad load, acting on the parsed server reply on the main thread. A
 * reply without a body reports internalError, and code 2002 shows the settings cached in
 * AdStorage. Any other reply is stored in AdManager and turned into a listener result when it is
 * an error. On success it is either cached with a timestamp and reported as adAvailable, or shown
 * at once by starting the ADView activity with the settings in an intent bundle.
 */
package com.dallero.sdk.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.ADUtils.ErrorCodes;
import com.dallero.sdk.ADView.ADView;
import com.dallero.sdk.util.AdStorage;
import com.dallero.sdk.manager.AdLog;
import com.dallero.sdk.manager.AdManager;

import java.text.SimpleDateFormat;
import java.util.Date;

class AdResponseHandler {
    static void handleResponse(Context context, AdSettings loadedAd, int adId, boolean isVerifyOnly, AdManager adManager) {
        // A missing body ends the load through internalError.
        if (loadedAd.getAdBody() == null) {
            adManager.notifyResult(ADResultListener.ADResult.internalError);
        } else {
            AdStorage storage = new AdStorage(context);
            int responseCode = loadedAd.getResponseCode();
            // 2002: show the settings stored for this unit
            if (responseCode == 2002) {
                AdSettings cachedSettings = storage.getSettings(context, adManager, loadedAd.getUnitCode());
                AdResponseHandler.launchAdView(context, cachedSettings, adManager);
                // The cached settings, not this reply, become the manager's settings.
                adManager.setSettings(cachedSettings);
            } else {
                adManager.setSettings(loadedAd);
                int responseType = ErrorCodes.serverResponseType(responseCode);
                // handleErrorCode acts only on error classes, so calling it before the success
                // check leaves success replies untouched.
                AdResponseHandler.handleErrorCode(context, responseCode, responseType, isVerifyOnly, adManager, loadedAd);
                if (responseType == ErrorCodes.RESPONSE_SUCCESS) {
                    if (isVerifyOnly) {
                        // Writes day/month/year with a 24-hour clock. M leaves the month unpadded,
                        // so the ninth month is written as 9.
                        String validTime = new SimpleDateFormat("dd/M/yyyy HH:mm:ss").format(new Date());
                        storage.saveSettings(loadedAd, validTime, loadedAd.getUnitCode());
                        adManager.setLoading(false);
                        // The verify token is passed as the message so that the caller can later
                        // send a verified request with it.
                        adManager.notifyResultWithMessage(ADResultListener.ADResult.adAvailable, loadedAd.getVerifyToken());
                        AdLog.logEvent("Success response result", Log.DEBUG);
                    } else {
                        // This path does not clear the loading flag itself.
                        launchAdView(context, loadedAd, adManager);
                    }
                }
            }
        }
    }

    /**
     * System errors all become internalError, and codes 4002 and 4003 both become noAdReady.
     * Client errors, unknown classes and other 4xxx codes become internalError, so every error
     * ends the load.
     */
    private static void handleErrorCode(Context context, int responseCode, int responseType, boolean isVerifyOnly, AdManager adManager, AdSettings loadedAd) {
        if (responseType != ErrorCodes.RESPONSE_SUCCESS) {
            if (responseType == ErrorCodes.RESPONSE_SYSTEM_ERROR) {
                adManager.notifyResult(ADResultListener.ADResult.internalError);
                AdLog.logEvent("Internal response result", Log.DEBUG);
            } else if (responseType == ErrorCodes.RESPONSE_USER_ERROR) {
                if (responseCode == ErrorCodes.CODE_TOKEN_NOT_FOUND) {
                    adManager.notifyResult(ADResultListener.ADResult.badTokenUsed);
                    AdLog.logEvent("Bad token response result", Log.DEBUG);
                } else if (responseCode == ErrorCodes.CODE_NO_AD_AVAILABLE) {
                    adManager.notifyResult(ADResultListener.ADResult.noAdReady);
                    AdLog.logEvent("no ad available result", Log.DEBUG);
                } else if (responseCode == ErrorCodes.CODE_NO_AD_READY) {
                    adManager.notifyResult(ADResultListener.ADResult.noAdReady);
                    AdLog.logEvent("no ad ready result", Log.DEBUG);
                } else {
                    adManager.notifyResult(ADResultListener.ADResult.internalError);
                }
            } else {
                adManager.notifyResult(ADResultListener.ADResult.internalError);
            }
        }
    }

    private static void launchAdView(Context context, AdSettings loadedAd, AdManager adManager) {
        Intent i = new Intent(context, ADView.class);
        Bundle argument = new Bundle();
        argument.putParcelable("KEY_AD_OBJECT", loadedAd);
        // getAd() must return a model, as AdLoader sets one on code 2001; otherwise this line
        // throws NullPointerException.
        argument.putBoolean("closeEnable", adManager.getAd().isCloseEnable());
        i.putExtra("bundle", argument);
        context.startActivity(i);
    }
}
