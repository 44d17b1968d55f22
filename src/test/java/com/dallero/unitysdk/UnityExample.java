package com.dallero.unitysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dallero.sdk.ADView.ADView;
import com.dallero.sdk.R;
import com.dallero.sdk.request.AdSettings;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does a Unity game's part against the ad server stand-in, which must be running (see README):
 * each call as the game's C# makes it, and the ad screen opened and closed as Android would.
 * The stand-in UnityPlayer prints every message that comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(DalleroUnity.class).setup().get();
        DalleroUnity.initialize("example-game-token");
        DalleroUnity.setTestEnable(true);
        System.out.println("getDalleroVersion() = " + DalleroUnity.getDalleroVersion());

        DalleroUnity.isAdAvailable("Game", "OnAdAvailable", "OnReward", "reward_image");
        awaitMessages(1);
        String[] available = UnityPlayer.messages.get(0).split(";;;");
        String verifyToken = available[1].substring(0, available[1].length() - 1);

        DalleroUnity.showAd("Game", "OnShowAd", "OnReward", "reward_image");
        MainLooper.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        ADView adView = Robolectric.buildActivity(ADView.class, shadowOf(game).getNextStartedActivity()).setup().get();
        AdSettings ad = adView.getIntent().getBundleExtra("bundle").getParcelable("KEY_AD_OBJECT");
        System.out.println("ADView shows " + ad.getAdBody() + "; closing it");
        adView.findViewById(R.id.dallero_close).performClick();
        awaitMessages(3);

        DalleroUnity.verifyToken("Game", "OnTokenVerified", verifyToken);
        awaitMessages(4);
    }

    private static void awaitMessages(int count) throws InterruptedException {
        MainLooper.idleUntil(() -> UnityPlayer.messages.size() >= count);
    }
}
