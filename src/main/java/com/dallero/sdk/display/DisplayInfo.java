/*
 * Reads the screen orientation from the context's current resource configuration.
 */
package com.dallero.sdk.display;

import android.content.Context;

public class DisplayInfo {

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
