package com.dallero.sdk.request;

/**
 * The kinds of ad; only REWARD units pay a reward and skip the gate.
 */
public enum AdType {
    REWARD,
    INTERSTITIAL
}
