/*
 * Keeps the state of one ad load in a single static instance: the current AdModel and settings,
 * the caller's listener, and flags for loading and completed viewing. loadAd starts a launch only
 * when no load is running. notifyResultWithMessage forwards each result to the listener and clears
 * the loading flag, except for adViewCompletely, which marks the view complete instead.
 * deliverReward reads that mark to decide whether a reward is paid.
 */
package com.dallero.sdk.manager;

import android.content.Context;
import android.util.Log;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.core.launch.AdLauncher;
import com.dallero.sdk.util.AdLogger;
import com.dallero.sdk.request.AdModel;
import com.dallero.sdk.request.AdSettings;
import com.dallero.sdk.request.AdType;

public class AdManager {

    private Context context;
    private AdModel ad;

    private static AdManager instance = null;
    private boolean loading = false;
    private boolean testMode = false;
    private boolean adViewCompleted = false;

    private ADResultListener listener;
    private AdSettings settings;

    private AdManager() {
    }

    /**
     * The context from the first call is kept for the life of the instance, and the contexts
     * passed in later calls are ignored.
     */
    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
            instance.context = context;
            AdLog.log("singleton is null");
        }
        return instance;
    }

    public AdModel getAd() {
        return instance.ad;
    }

    public void notifyResult(ADResultListener.ADResult result) {
        notifyResultWithMessage(result, null);
    }

    public void notifyResultWithMessage(ADResultListener.ADResult result, String message) {

        try {
            // A missing listener or a throwing callback is logged and swallowed, and the flag
            // updates below still run.
            instance.listener.onAdResult(result, message);
        } catch (NullPointerException e) {
            AdLogger.log(instance.context, "call back error->" + result.name());
        } catch (Exception e) {
            AdLogger.log(instance.context, "call back error->" + result.name());
        } finally {
            // adViewCompletely leaves loading unchanged, while any other result ends the load so
            // that the next loadAd can start.
            if (ADResultListener.ADResult.adViewCompletely.equals(result)) {
                instance.adViewCompleted = true;
            } else
                setLoading(false);
        }
    }

    public void setSettings(AdSettings settings) {
        this.settings = settings;
    }

    public void setAd(AdModel ad) {
        instance.ad = ad;
    }

    public void loadAd(final String unitCode, final boolean isTest,
                       ADResultListener listener) {
        // While a load runs, further calls only log a warning. The flag is cleared by
        // setLoading(false) or by any result other than adViewCompletely.
        if (!instance.loading) {
            instance.loading = true;
            instance.testMode = isTest;
            // Reset so that a completion from an earlier ad cannot unlock this ad's reward.
            instance.adViewCompleted = false;
            instance.listener = listener;
            AdLauncher.launch(instance.context, unitCode, isTest, instance.listener, instance);
        } else
            AdLog.log("Ad is in process", Log.WARN);
    }

    public void setLoading(boolean loading) {
        instance.loading = loading;
    }

    public AdSettings getSettings() {
        return settings;
    }


    /**
     * Image rewards are paid at once, while other reward ads are paid only after adViewCompletely
     * was notified. A missing ad or listener shows up as a NullPointerException, which is logged.
     */
    public void deliverReward() {
        try {
            if (instance.ad.getAdType().equals(AdType.REWARD))
                if ("image".equalsIgnoreCase(instance.ad.getFileType()))
                    instance.listener.onRewardReady(instance.ad.getValue());
                else if (instance.adViewCompleted)
                    instance.listener.onRewardReady(instance.ad.getValue());
        } catch (NullPointerException e) {
            AdLog.log("Reward is null", Log.WARN);
        }
    }
}
