/*
 * Reports synchronously whether the device has a connected active network, calling the callback on
 * the caller's thread before returning. It does not contact the ad server, so a connected device
 * whose server is down still gets CODE_HAS_INTERNET_ACCESS.
 */
package com.dallero.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dallero.sdk.ADView.ADUtils.ErrorCodes;

public class NetworkChecker {

    public static void checkInternet(Context context, NetworkCheckCallback callback) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active.
        NetworkInfo network = manager.getActiveNetworkInfo();
        callback.onResult(network != null && network.isConnected()
                ? ErrorCodes.CODE_HAS_INTERNET_ACCESS : ErrorCodes.CODE_NO_NETWORK_CONNECT);
    }
}
