/*
 * Runs the second stage of an ad load: it fetches the ad content for a unit, either as a plain
 * request or as a verified one that carries an ad id, tariff and verify token. requestAd checks
 * connectivity, and then a new AdRequestTask builds the JSON body and posts it on a worker thread.
 * On the main thread the task parses the reply into AdSettings and passes it to AdResponseHandler.
 * setAdManager must be called before any request, because every failure path notifies through
 * adManager.
 */
package com.dallero.sdk.request;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.ADUtils.ErrorCodes;
import com.dallero.sdk.ADView.Dallero;
import com.dallero.sdk.network.HttpRequester;
import com.dallero.sdk.network.NetworkCheckCallback;
import com.dallero.sdk.network.NetworkChecker;
import com.dallero.sdk.core.LoadingIndicator;
import com.dallero.sdk.core.launch.RequestHeaders;
import com.dallero.sdk.util.AdLogger;
import com.dallero.sdk.util.DeviceInfo;
import com.dallero.sdk.display.DisplayInfo;
import com.dallero.sdk.manager.AdLog;
import com.dallero.sdk.manager.AdManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequest {

    /**
     * Set only through setAdManager, and null until then.
     */
    private AdManager adManager;
    private boolean verifyOnly;
    private Context context;
    private String unitCode;
    private ADResultListener resultListener;

    public AdRequest(Context context, String unitCode, ADResultListener resultListener) {
        this.context = context;
        this.unitCode = unitCode;
        this.resultListener = resultListener;
    }

    /**
     * adType is always 1. The isCheck key is added only when the flag is true, so a plain request
     * omits the key rather than sending 0.
     */
    private JSONObject buildRequestJson(Context context, String unitCode, boolean isCheck) {
        String token = DeviceInfo.getToken(context);
        int deviceId = DeviceInfo.getDeviceId(context);
        boolean testMode = DeviceInfo.isTestMode(context);
        int orientation = DisplayInfo.getOrientation(context);

        JSONObject requestBody = null;

        try {
            requestBody = new JSONObject();
            requestBody.put("adType", 1);
            requestBody.put("unitCode", unitCode);
            requestBody.put("orientation", orientation);
            requestBody.put("token", token);
            requestBody.put("packageName", context.getPackageName());
            requestBody.put("isTestMode", testMode);
            requestBody.put("deviceId", deviceId);
            requestBody.put("sdkVersion", Dallero.VERSION);
            if (isCheck)
                requestBody.put("isCheck", 1);
            requestBody.put("lat", DeviceInfo.getLat(context));
            requestBody.put("lon", DeviceInfo.getLon(context));
        } catch (JSONException e) {
            AdLog.log("<<<------ Exception on Ad : Error 11114 ------>>>", Log.WARN);
            AdLogger.log(context, e);
            adManager.notifyResult(ADResultListener.ADResult.internalError);
        } catch (Exception e) {
            AdLog.log("<<<------ Exception on Ad : Error 15101 ------>>>", Log.WARN);
            AdLogger.log(context, e);
            adManager.notifyResult(ADResultListener.ADResult.internalError);
        }
        return requestBody;
    }

    /**
     * Adds the three verification fields to the given object and returns that same object.
     */
    private JSONObject addVerification(Context context, JSONObject requestBody, int adId, int tariff, String verifyToken) {

        try {
            requestBody.put("adId", adId);
            requestBody.put("tariff", tariff);
            requestBody.put("verifyToken", verifyToken);
        } catch (JSONException e) {
            AdLog.log("<<<------ Exception on Ad : Error 11113 ------>>>", Log.WARN);
            AdLogger.log(context, e);
            adManager.notifyResult(ADResultListener.ADResult.internalError);
        }
        return requestBody;
    }

    class AdRequestTask extends AsyncTask<Void, String, String> {

        /**
         * These are per-request values. This unitCode shadows the outer field and is the one
         * attached to the parsed reply.
         */
        private boolean useVerify;
        private int adId;
        private String unitCode;
        private int tariff;
        private String verifyToken;

        public AdRequestTask(String unitCode, boolean useVerify, int adId, int tariff, String verifyToken) {
            this.useVerify = useVerify;
            this.unitCode = unitCode;
            this.verifyToken = verifyToken;
            this.adId = adId;
            this.tariff = tariff;
        }

        protected String requestInBackground(Void... params) {

            // verifyOnly is read when the task runs, not when it was created, and is sent as the
            // isCheck flag.
            JSONObject requestJson = buildRequestJson(context, unitCode, verifyOnly);

            if (useVerify)
                requestJson = addVerification(context, requestJson, adId, tariff, verifyToken);

            // useVerify is also passed to the header builder, so verified requests can carry
            // different headers.
            String response = HttpRequester.send(context, requestJson,
                    RequestHeaders.build(context, useVerify));

            return response;

        }

        protected void handleResponse(String adBody) {
            super.onPostExecute(adBody);
            if (adBody == null) {
                adManager.notifyResult(ADResultListener.ADResult.internalError);
                AdLog.log("<<<------ Exception on Ad : Error 231 ------>>>", Log.WARN);
            } else {
                AdSettings settings = new AdSettings().parse(context, adBody);
                // The unit code is attached because AdResponseHandler uses it to load and save
                // cached settings.
                settings.setUnitCode(unitCode);
                AdResponseHandler.handleResponse(context, settings, adId, verifyOnly, adManager);
            }

        }

        @Override
        protected String doInBackground(Void... params) {

            return requestInBackground(params);

        }

        @Override
        protected void onPostExecute(String s) {
            handleResponse(s);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingIndicator.show(context);
        }
    }

    /**
     * A new task is created on each call, since an AsyncTask instance can be executed only once.
     */
    private void executeRequest(final String unitCode, final boolean useVerification, final int adId, final int tariff, final String verifyToken) {
        new AdRequestTask(unitCode, useVerification, adId, tariff, verifyToken).execute();
    }

    public void setAdManager(AdManager adManager) {
        this.adManager = adManager;
    }

    /**
     * Sends a plain request. Verification is off, so the zero ids and the null token are never
     * sent.
     */
    public void request(final String unitCode) {

        requestAd(unitCode, false, 0, 0, null);

    }

    public void requestAd(final String unitCode, final boolean useVerification, final int adId,
                          final int tariff, final String verifyToken) {
        // Connectivity is checked again on every call. Only CODE_HAS_INTERNET_ACCESS proceeds, and
        // any other result reports noInternetAccess.
        NetworkChecker.checkInternet(context, new NetworkCheckCallback() {
            @Override
            public void onResult(int result) {
                if (result == ErrorCodes.CODE_HAS_INTERNET_ACCESS) {
                    executeRequest(unitCode, useVerification, adId, tariff, verifyToken);

                } else {
                    adManager.notifyResult(ADResultListener.ADResult.noInternetAccess);
                }
            }
        });
    }

    public void setVerifyOnly(boolean verifyOnly) {
        this.verifyOnly = verifyOnly;
    }
}
