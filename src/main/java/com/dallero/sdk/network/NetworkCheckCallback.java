package com.dallero.sdk.network;

public interface NetworkCheckCallback {

    /** result is ErrorCodes.CODE_HAS_INTERNET_ACCESS or CODE_NO_NETWORK_CONNECT. */
    void onResult(int result);
}
