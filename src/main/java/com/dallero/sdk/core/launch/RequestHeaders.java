package com.dallero.sdk.core.launch;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class RequestHeaders {

    public static Map<String, String> build(Context context) {
        return build(context, false);
    }

    /** With useVerify the request carries a verify token for the server to check. */
    public static Map<String, String> build(Context context, boolean useVerify) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("Accept", "application/json");
        if (useVerify)
            headers.put("X-Dallero-Verify", "1");
        return headers;
    }
}
