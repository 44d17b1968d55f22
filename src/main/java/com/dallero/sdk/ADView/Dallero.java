/*
 * Gives an app its calls into the SDK. It stores the app token and test flag for later requests,
 * and it starts checks and shows through the AdManager singleton; a check and a show are the same
 * load with checkOnly true or false. Verification first checks the network synchronously. It then
 * posts the token with the device's identity on a background task and maps the reply's response
 * code to a TokenResult on the main thread.
 */
package com.dallero.sdk.ADView;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.ADUtils.ErrorCodes;
import com.dallero.sdk.ADView.ADUtils.VerifyTokenListener;
import com.dallero.sdk.ADView.ADUtils.VerifyTokenListener.TokenResult;
import com.dallero.sdk.core.launch.RequestHeaders;
import com.dallero.sdk.manager.AdLog;
import com.dallero.sdk.manager.AdManager;
import com.dallero.sdk.network.HttpRequester;
import com.dallero.sdk.network.NetworkChecker;
import com.dallero.sdk.request.AdSettings;
import com.dallero.sdk.util.AdLogger;
import com.dallero.sdk.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point for an app, bound to the activity that shows its ads.
 */
public class Dallero {

    /**
     * Sent as sdkVersion in each verify request and returned by getDalleroVersion.
     */
    public static final String VERSION = "2.0.3";

    /**
     * Context for preferences, network checks and the AdManager; ads are started from it.
     */
    private final Activity activity;

    private Dallero(Activity activity) {
        this.activity = activity;
    }

    /** Null without an activity. */
    public static Dallero newInstance(Activity activity) {
        // Callers must handle a null result, because no instance exists without an activity.
        if (activity == null) {
            AdLog.log("No activity to show ads in", Log.WARN);
            return null;
        }
        return new Dallero(activity);
    }

    public void setToken(String token) {
        // Kept in preferences, so it outlasts a restart; later requests read it from there.
        DeviceInfo.setToken(activity, token);
    }

    public void setTestEnable(boolean testEnable) {
        DeviceInfo.setTestMode(activity, testEnable);
    }

    public String getDalleroVersion() {
        return VERSION;
    }

    /** Checks the unit for an ad; on success l gets adAvailable with the ad's verify token. */
    public void hasAvailableAd(String unitCode, ADResultListener l) {
        // With checkOnly true the ad is looked up and reported, not shown.
        AdManager.getInstance(activity).loadAd(unitCode, true, l);
    }

    public void showAd(String unitCode, ADResultListener l) {
        // With checkOnly false, the unit's stored checked ad, if any, goes to the loader to be
        // verified before it is shown.
        AdManager.getInstance(activity).loadAd(unitCode, false, l);
    }

    /** Asks the server whether it gave this verify token. */
    public void verifyToken(final String verifyToken, final VerifyTokenListener listener) {
        // checkInternet calls back before it returns, so notChecked can reach the listener inside
        // this call.
        NetworkChecker.checkInternet(activity, result -> {
            if (result == ErrorCodes.CODE_HAS_INTERNET_ACCESS)
                new VerifyTask(verifyToken, listener).execute();
            else
                listener.onTokenVerified(TokenResult.notChecked);
        });
    }

    /**
     * Sends the request off the main thread; the listener is called from onPostExecute on the main
     * thread.
     */
    private class VerifyTask extends AsyncTask<Void, Void, String> {

        private final String verifyToken;
        private final VerifyTokenListener listener;

        VerifyTask(String verifyToken, VerifyTokenListener listener) {
            this.verifyToken = verifyToken;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            JSONObject body = new JSONObject();
            try {
                body.put("token", DeviceInfo.getToken(activity));
                body.put("packageName", activity.getPackageName());
                body.put("deviceId", DeviceInfo.getDeviceId(activity));
                body.put("sdkVersion", VERSION);
                body.put("verifyToken", verifyToken);
            } catch (JSONException e) {
                AdLogger.log(activity, e);
                return null;
            }
            // The verify header marks the request as carrying a verify token. A failed request
            // returns null.
            return HttpRequester.send(activity, body, RequestHeaders.build(activity, true));
        }

        /** 2002 is a token the server gave; a user error is one it did not; else it was not checked. */
        @Override
        protected void onPostExecute(String reply) {
            // No reply counts as code 0. For example, 2002 gives valid; 4003, a user error, gives
            // notValid; 3002, a system error, gives notChecked.
            int code = reply == null ? 0 : new AdSettings().parse(activity, reply).getResponseCode();
            if (code == 2002)
                listener.onTokenVerified(TokenResult.valid);
            else if (ErrorCodes.serverResponseType(code) == ErrorCodes.RESPONSE_USER_ERROR)
                listener.onTokenVerified(TokenResult.notValid);
            else
                listener.onTokenVerified(TokenResult.notChecked);
        }
    }
}
