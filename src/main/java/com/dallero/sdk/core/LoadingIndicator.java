package com.dallero.sdk.core;

import android.content.Context;
import android.widget.Toast;

import com.dallero.sdk.R;

/**
 * A short notice while a request runs; it goes away by itself.
 */
public class LoadingIndicator {

    public static void show(Context context) {
        Toast.makeText(context, R.string.dallero_loading, Toast.LENGTH_SHORT).show();
    }
}
