/*
 * Sends a JSON body by POST, with the given headers, to the server URL from resources and returns
 * the reply text. The call blocks on the network, so callers run it on a background thread, as
 * Dallero's task does. Failures come back as null: exceptions are logged, and a non-200 status is
 * not.
 */
package com.dallero.sdk.network;

import android.content.Context;

import com.dallero.sdk.R;
import com.dallero.sdk.util.AdLogger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts a request to the ad server named by the string resource dallero_server_url.
 */
public class HttpRequester {

    /**
     * Applies separately to connecting and to each read.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /** The reply's text, or null when the request fails in any way. */
    public static String send(Context context, JSONObject body, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(context.getString(R.string.dallero_server_url)).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : headers.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
            // The body is written and its stream closed before the status is read; reading the
            // status is what completes the exchange.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; )
                    reply.write(buffer, 0, n);
                // The bytes are gathered first and decoded once, so a UTF-8 character split across
                // two buffers still decodes correctly.
                return reply.toString("UTF-8");
            }
        } catch (Exception e) {
            AdLogger.log(context, e);
            return null;
        } finally {
            // Runs on every return path, including the early null for a bad status.
            if (connection != null)
                connection.disconnect();
        }
    }
}
