/*
 * Runs the first stage of an ad load. After a connectivity check, AdLoaderTask posts the unit code
 * and device details on a worker thread, parses the reply into an AdModel on the main thread and
 * passes it to handleAdModel. For non-reward ads with no pending ad, a per-unit record in
 * AdStorage gates the next stage: an ad follows either every Nth load or once N time units have
 * passed, with N taken from the model's value. When the gate passes, requestAd hands over to
 * AdRequest; when it does not, the loading flag is cleared so AdManager accepts a new load.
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
import com.dallero.sdk.util.AdStorage;
import com.dallero.sdk.util.DeviceInfo;
import com.dallero.sdk.manager.AdLog;
import com.dallero.sdk.manager.AdManager;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AdLoader {

    private Context context;
    private String unitCode;
    private ADResultListener listener;
    private boolean verifyOnly;
    private AdManager adManager;
    /**
     * When this is set, handleAdModel skips the frequency gate and requestAd sends a verified
     * request built from this object's ad id, tariff and verify token.
     */
    private AdSettings pendingAd = null;

    public AdLoader(Context context, String unitCode, ADResultListener resultListener,
                    boolean verifyOnly, AdManager adManager) {
        this.context = context;
        this.unitCode = unitCode;
        this.listener = resultListener;
        this.verifyOnly = verifyOnly;
        this.adManager = adManager;
    }

    /**
     * Expects the date as year-month-day and the time as hour:minute:second. Missing parts or
     * non-numeric text throw, and nothing here catches it. Milliseconds are never set, so they
     * keep the current time's value from Calendar.getInstance().
     */
    private Date convertToDateInstance(String date, String time) {
        String[] d = date.split("-");
        String[] t = time.split(":");
        int year = Integer.parseInt(d[0]);
        int month = Integer.parseInt(d[1]);
        int day = Integer.parseInt(d[2]);

        int hour = Integer.parseInt(t[0]);
        int minute = Integer.parseInt(t[1]);
        int second = Integer.parseInt(t[2]);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        // Calendar months count from 0, so a month part of 3 is stored as 2.
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);

        cal.set(Calendar.HOUR, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        return cal.getTime();
    }

    /**
     * On a JSON failure this reports internalError but still returns the object, which may hold
     * only the fields put before the failure.
     */
    private JSONObject buildRequestJson(Context context, String unitCode) {
        String token = DeviceInfo.getToken(context);
        int deviceId = DeviceInfo.getDeviceId(context);
        boolean testMode = DeviceInfo.isTestMode(context);

        JSONObject requestBody = null;

        try {
            requestBody = new JSONObject();
            requestBody.put("unitCode", unitCode);
            requestBody.put("token", token);
            requestBody.put("packageName", context.getPackageName());
            requestBody.put("isTestMode", testMode);
            requestBody.put("deviceId", deviceId);
            requestBody.put("sdkVersion", Dallero.VERSION);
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

    private void handleAdModel(final AdModel adModel) {
        // Only response code 2001 continues the load. Any other code reports internalError, which
        // also clears the loading flag.
        if (adModel.getResponseCode() == 2001) {
            // Stored before branching so that later steps, such as deliverReward and launching the
            // ad view, can read it.
            adManager.setAd(adModel);
            if (pendingAd == null) {
                if (AdType.REWARD.equals(adModel.getAdType())) {
                    requestAd(adModel);
                } else {
                    AdStorage storage = new AdStorage(context);
                    AdModel loadedModel = storage.getModel(adModel.getUnitCode());
                    // On the first reply for this unit, the model is saved with status 1 and
                    // nothing is shown this time.
                    if (loadedModel == null) {
                        adModel.setStatus(1);
                        storage.saveModel(adModel);
                        adManager.setLoading(false);
                    } else {
                        // This is the interval N. A non-numeric value throws
                        // NumberFormatException, and a value of 0 makes the modulo below throw
                        // ArithmeticException.
                        int checkValue = Integer.parseInt(adModel.getValue());
                        AdLog.log("interval-->" + checkValue, Log.DEBUG);
                        if (!adModel.isTimeBased()) {
                            int oldCount = loadedModel.getCount();
                            int count = oldCount + 1;
                            // Example with N = 3: a stored count of 5 becomes 6, 6 % 3 is 0 and an
                            // ad is requested; a stored count of 6 becomes 7, 7 % 3 is 1 and the
                            // load ends.
                            int result = count % checkValue;
                            // Saved before the decision, so every load advances the count whether
                            // or not an ad follows.
                            storage.updateCount(count, adModel.getAdId(), adModel.getAdType(), loadedModel.getUnitCode(), adModel.isTimeBased());
                            AdLog.log("count->" + count + "result->" + result);
                            if (result == 0)
                                requestAd(adModel);
                            else
                                adManager.setLoading(false);
                        } else {
                            String loadedTime = loadedModel.getDate();
                            // The stored stamp holds the date and time joined by three spaces, the
                            // same form that is written when the interval restarts.
                            String[] parts = loadedTime.split("   ");
                            String date = parts[0];
                            String time = parts[1];
                            Date loadedDate = convertToDateInstance(date, time);
                            Date requestDate = convertToDateInstance(adModel.getDate(), adModel.getTime());
                            int difference = AdLogger.getDifference(loadedDate, requestDate);
                            // Requests once the interval has passed, in the unit
                            // AdLogger.getDifference returns. Then the stamp is reset to this
                            // reply's time, restarting the interval.
                            if (difference >= checkValue) {
                                String requestTime = adModel.getDate() + "   " + adModel.getTime();
                                storage.updateDateTime(requestTime, adModel.getAdId(), adModel.getAdType(), loadedModel.getUnitCode(), adModel.isTimeBased());
                                requestAd(adModel);
                            } else {
                                adManager.setLoading(false);
                            }
                        }
                    }
                }
            } else {
                requestAd(adModel);
            }

        } else {
            adManager.notifyResult(ADResultListener.ADResult.internalError);
        }
    }


    public void load() {

        // Only CODE_HAS_INTERNET_ACCESS starts the task. Any other result, such as 5002 or 5003,
        // reports noInternetAccess.
        NetworkChecker.checkInternet(context, new NetworkCheckCallback() {
            @Override
            public void onResult(int result) {
                if (result == ErrorCodes.CODE_HAS_INTERNET_ACCESS) {
                    new AdLoaderTask().execute();
                } else {
                    adManager.notifyResult(ADResultListener.ADResult.noInternetAccess);
                }
            }
        });

    }

    /**
     * Each call builds a fresh AdRequest that carries this loader's listener, verify flag and
     * manager.
     */
    private void requestAd(AdModel adModel) {

        AdRequest request = new AdRequest(context, adModel.getUnitCode(), listener);
        request.setVerifyOnly(verifyOnly);
        request.setAdManager(adManager);
        if (pendingAd == null)
            request.request(adModel.getUnitCode());
        else
            request.requestAd(pendingAd.getUnitCode(), true, pendingAd.getAdId(), pendingAd.getTariff(), pendingAd.getVerifyToken());

    }

    public void setPendingAd(AdSettings pendingAd) {
        this.pendingAd = pendingAd;
    }

    class AdLoaderTask extends AsyncTask<Void, String, String> {

        /**
         * Runs on the AsyncTask worker thread, called through doInBackground.
         */
        protected String requestInBackground(Void... params) {

            JSONObject requestJson = buildRequestJson(context, unitCode);

            // A null reply signals failure and is handled in handleResponse.
            String response = HttpRequester.send(context, requestJson,
                    RequestHeaders.build(context));

            return response;

        }

        protected void handleResponse(String response) {
            super.onPostExecute(response);
            if (response == null) {
                adManager.notifyResult(ADResultListener.ADResult.internalError);
                AdLog.log("<<<------ Exception on Ad : Error 231 ------>>>", Log.WARN);
            } else {
                // Runs on the main thread through onPostExecute, so handleAdModel and any
                // AdRequest it starts begin there.
                AdModel model = new AdModel().parse(context, response);
                handleAdModel(model);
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
            // Runs on the main thread before the background work starts.
            LoadingIndicator.show(context);
        }
    }

}
