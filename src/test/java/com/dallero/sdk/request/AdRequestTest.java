/*
 * Tests the second stage of a load and how loads end, driving AdRequest, AdResponseHandler and
 * AdManager directly, with an AdServer stub where a test needs a server. Each test starts from a
 * fresh AdManager whose listener is replaced by a recorder, and it asserts on the ordered list of
 * results the recorder saw.
 */
package com.dallero.sdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.ADUtils.ADResultListener.ADResult;
import com.dallero.sdk.manager.AdManager;
import com.dallero.sdk.util.AdStorage;
import com.dallero.unitysdk.MainLooper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

/** The second stage of a load and the ends of a load, below the bridge. */
@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {

    private final List<ADResult> results = new ArrayList<>();
    private final ADResultListener recorder = new ADResultListener() {
        public void onAdResult(ADResult adResult, String token) {
            results.add(adResult);
        }

        public void onRewardReady(String reward) {
        }
    };
    private Context app;
    private AdManager manager;

    @Before
    public void setUp() throws Exception {
        // Clears the singleton so each test gets a new AdManager with no state from earlier tests.
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        manager = AdManager.getInstance(app);
        // With the recorder as the manager's listener, results reach it even when a test calls the
        // handler without loadAd.
        Field listener = AdManager.class.getDeclaredField("listener");
        listener.setAccessible(true);
        listener.set(manager, recorder);
    }

    @Test
    public void requestAsksForAndStoresTheUnitItIsGiven() throws Exception {
        AdServer server = new AdServer(Path.of("stubs/server/units.txt"), AdServer.PORT);
        try {
            // The constructor's unit differs from the one requested, so the stored key shows which
            // one is used: the argument to request.
            AdRequest request = new AdRequest(app, "no_ad", recorder);
            // Check mode: the ad is stored and reported, not shown.
            request.setVerifyOnly(true);
            request.setAdManager(manager);
            request.request("reward_image");
            // The work finishes off the test thread, so the main looper is run until a result
            // arrives.
            MainLooper.idleUntil(() -> !results.isEmpty());
            assertEquals(List.of(ADResult.adAvailable), results);
            assertNotNull(new AdStorage(app).getSettings(app, manager, "reward_image"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void everyErrorReplyEndsTheLoad() {
        // For example, 4004 and 5002 each arrive with an empty adBody, and each must yield its own
        // internalError.
        for (int code : new int[] {4004, 5002}) {
            // Marking the manager as loading before each reply makes each reply end a running
            // load.
            manager.setLoading(true);
            AdSettings reply = new AdSettings().parse(app, "{\"responseCode\":" + code + ",\"adBody\":\"\"}");
            AdResponseHandler.handleResponse(app, reply, 0, true, manager);
        }
        assertEquals(List.of(ADResult.internalError, ADResult.internalError), results);
    }

    @Test
    public void aMissingOrFailingListenerStillEndsTheLoad() {
        // With no active network, each load stops at the network check with noInternetAccess.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The first two loads have no listener or a throwing one. The single expected
        // noInternetAccess is the third load's, and an exception escaping either earlier call
        // would fail the test first.
        manager.loadAd("reward_image", true, null);
        manager.loadAd("reward_image", true, new ADResultListener() {
            public void onAdResult(ADResult adResult, String token) {
                throw new IllegalStateException("the game's callback failed");
            }

            public void onRewardReady(String reward) {
            }
        });
        manager.loadAd("reward_image", true, recorder);
        assertEquals(List.of(ADResult.noInternetAccess), results);
    }
}
