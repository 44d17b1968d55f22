package com.dallero.sdk.core.launch;

import android.content.Context;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.manager.AdManager;
import com.dallero.sdk.request.AdLoader;
import com.dallero.sdk.util.AdStorage;

/**
 * Starts a load. A show (not a check) hands the unit's checked ad to the loader, which then
 * verifies that ad with the server instead of gating the unit.
 */
public class AdLauncher {

    public static void launch(Context context, String unitCode, boolean checkOnly,
                              ADResultListener listener, AdManager adManager) {
        AdLoader loader = new AdLoader(context, unitCode, listener, checkOnly, adManager);
        if (!checkOnly)
            loader.setPendingAd(new AdStorage(context).getSettings(context, adManager, unitCode));
        loader.load();
    }
}
