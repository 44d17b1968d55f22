package com.dallero.sdk.ADView.ADUtils;

/**
 * Receives the results of a load. The results reach Unity as their ordinals, so the order of
 * ADResult is part of the bridge's contract.
 */
public interface ADResultListener {

    enum ADResult {
        noInternetAccess,
        internalError,
        adAvailable,
        noAdReady,
        badTokenUsed,
        adViewCompletely,
        // reported when the ad view closes; it ends the load
        adClosed
    }

    void onAdResult(ADResult adResult, String token);

    void onRewardReady(String reward);
}
