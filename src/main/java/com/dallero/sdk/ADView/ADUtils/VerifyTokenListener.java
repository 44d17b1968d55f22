package com.dallero.sdk.ADView.ADUtils;

/**
 * Receives the server's verdict on a verify token. TokenResult reaches Unity as its ordinal.
 */
public interface VerifyTokenListener {

    enum TokenResult {
        valid,
        notValid,
        // no network, or no answer from the server
        notChecked
    }

    void onTokenVerified(TokenResult result);
}
