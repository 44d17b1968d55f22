/*
 * Drives the Unity bridge's static calls end to end against an AdServer stub, capturing messages
 * to Unity as "Object.method(text)" strings in UnityPlayer.messages. Each test resets the server,
 * the AdManager singleton, the bridge's Dallero and the captured messages, and builds a
 * DalleroUnity activity as the game. Helpers run the main looper until a message arrives or an
 * activity starts, so the asynchronous loads are seen in order. A result is the text
 * "ordinal;;;token", and a reward arrives as its own text.
 */
package com.dallero.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.dallero.sdk.ADView.ADView;
import com.dallero.sdk.R;
import com.dallero.sdk.manager.AdManager;
import com.dallero.sdk.request.AdSettings;
import com.dallero.sdk.request.AdType;
import com.dallero.sdk.util.AdStorage;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import adserver.AdServer;

/**
 * The jobs as Unity calls them, against the ad server stand-in. Result ordinals: noInternetAccess
 * 0, internalError 1, adAvailable 2, noAdReady 3, badTokenUsed 4, adViewCompletely 5, adClosed 6;
 * token results: valid 0, notValid 1, notChecked 2.
 */
@RunWith(RobolectricTestRunner.class)
public class DalleroUnityTest {

    /**
     * Null once a test stops it, so tearDown skips it.
     */
    private AdServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = new AdServer(Path.of("stubs/server/units.txt"), AdServer.PORT);
        // Without this, the manager would keep state from the previous test.
        managerField("instance").set(null, null);
        // Cleared so that initialize makes a new Dallero for this test's activity.
        DalleroUnity.dallero = null;
        UnityPlayer.messages.clear();
        // Builds and resumes the game activity that the SDK starts ads from.
        game = Robolectric.buildActivity(DalleroUnity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop();
    }

    @Test
    public void checkSendsTheServersTokenAndCarriesTokenAndTestFlag() throws Exception {
        DalleroUnity.initialize("game-token");
        DalleroUnity.setTestEnable(true);
        // Expects adAvailable (2) with a 36-character token made of hex digits and hyphens.
        assertTrue(check("reward_image").matches("2;;;[0-9a-f-]{36}"));
        // The stub's last request is the check's; it must carry the stored token, the test flag
        // and isCheck 1.
        String request = server.requests.get(server.requests.size() - 1);
        assertTrue(request, request.contains("\"token\":\"game-token\"") && request.contains("\"isTestMode\":true")
                && request.contains("\"isCheck\":1"));
    }

    @Test
    public void checkErrorsReachUnityAsTheirResults() throws Exception {
        DalleroUnity.initialize("game-token");
        // no_ad gives noAdReady (3). With the server gone the request fails, giving internalError
        // (1). With no network the check never calls out, giving noInternetAccess (0). The token
        // is null in each case.
        assertEquals("3;;;null", check("no_ad"));
        server.stop();
        server = null;
        assertEquals("1;;;null", check("reward_image"));
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("0;;;null", check("reward_image"));
    }

    @Test
    public void imageAdPaysItsRewardOnCloseAndEndsTheLoad() throws Exception {
        DalleroUnity.initialize("game-token");
        DalleroUnity.showAd("Game", "OnShown", "OnReward", "reward_image");
        ADView view = openAd();
        ImageView image = view.findViewById(R.id.dallero_image);
        // The image downloads on a background task; waiting for a drawable keeps the click from
        // racing it.
        MainLooper.idleUntil(() -> image.getDrawable() != null);
        view.findViewById(R.id.dallero_close).performClick();
        // The reward, 10 for this unit, comes before adClosed (6), matching the order in
        // ADView.close.
        assertEquals("10", take("OnReward"));
        assertEquals("6;;;null", take("OnShown"));
        assertTrue(view.isFinishing());

        // A second show must start a new ad screen, which shows that the first load has ended.
        DalleroUnity.showAd("Game", "OnShown", "OnReward", "reward_image");
        openAd();
    }

    @Test
    public void videoAdPaysOnlyAfterItsEnd() throws Exception {
        DalleroUnity.initialize("game-token");
        DalleroUnity.showAd("Game", "OnShown", "OnReward", "reward_video");
        ADView view = openAd();
        View close = view.findViewById(R.id.dallero_close);
        // This unit does not allow closing, so close stays hidden until the video ends.
        assertEquals(View.GONE, close.getVisibility());
        VideoView video = view.findViewById(R.id.dallero_video);
        // Calls the completion listener directly, as the end of playback would.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // The end reports adViewCompletely (5) and reveals close.
        assertEquals("5;;;null", take("OnShown"));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals("25", take("OnReward"));
        assertEquals("6;;;null", take("OnShown"));

        // A closable video closed before its end gives adClosed and, as the empty list shows, no
        // reward message.
        DalleroUnity.showAd("Game", "OnShown", "OnReward", "video_closable");
        openAd().findViewById(R.id.dallero_close).performClick();
        assertEquals("6;;;null", take("OnShown"));
        assertTrue(UnityPlayer.messages.toString(), UnityPlayer.messages.isEmpty());
    }

    @Test
    public void verifyTokenAnswersFromTheServersTokens() throws Exception {
        DalleroUnity.initialize("game-token");
        // A token from a real check is one the server gave.
        String token = check("reward_image").split(";;;")[1];
        DalleroUnity.verifyToken("Game", "OnVerified", token);
        // Verdicts arrive as ordinals: valid 0, notValid 1, and notChecked 2 once the server
        // cannot answer.
        assertEquals("0", take("OnVerified"));
        DalleroUnity.verifyToken("Game", "OnVerified", "made-up");
        assertEquals("1", take("OnVerified"));
        server.stop();
        server = null;
        DalleroUnity.verifyToken("Game", "OnVerified", token);
        assertEquals("2", take("OnVerified"));
    }

    @Test
    public void callsBeforeInitializeSendNothing() throws Exception {
        // With no current activity, initialize gets none to bind to, and the later calls must
        // neither message Unity nor reach the server.
        UnityPlayer.currentActivity = null;
        DalleroUnity.initialize("game-token");
        DalleroUnity.setTestEnable(true);
        DalleroUnity.isAdAvailable("Game", "OnAvailable", "OnReward", "reward_image");
        DalleroUnity.showAd("Game", "OnShown", "OnReward", "reward_image");
        DalleroUnity.verifyToken("Game", "OnVerified", "made-up");
        // Gives any stray background request time to show up, then runs queued main-thread work
        // before asserting.
        Thread.sleep(200);
        shadowOf(game.getMainLooper()).idle();
        assertTrue(UnityPlayer.messages.isEmpty() && server.requests.isEmpty());
        assertTrue(DalleroUnity.getDalleroVersion().startsWith("Dallero Not Initialized"));

        UnityPlayer.currentActivity = game;
        DalleroUnity.initialize("game-token");
        // Once initialize has an activity, the version is Dallero.VERSION.
        assertEquals("2.0.3", DalleroUnity.getDalleroVersion());
    }

    @Test
    public void countUnitShowsOnEveryThirdLoadAfterTheFirst() throws Exception {
        DalleroUnity.initialize("game-token");
        // Loads 4 and 7 show an ad; loads 1, 2, 3, 5 and 6 end without a screen. After seven loads
        // the stored count is 6.
        for (int load = 1; load <= 7; load++)
            showGated("count_unit", load == 4 || load == 7);
        assertEquals(6, new AdStorage(game).getModel("count_unit").getCount());
    }

    @Test
    public void timeUnitShowsOnceItsIntervalHasPassed() throws Exception {
        DalleroUnity.initialize("game-token");
        showGated("time_unit", false);
        showGated("time_unit", false);
        // The pattern joins date and time with three spaces, the form AdStorage keeps under date.
        // Moving the stored date two minutes back lets the next show through.
        String twoMinutesAgo = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss").format(new Date(new Date().getTime() - 120_000));
        // putModel also rewrites adId, adType and timeBased from these arguments.
        new AdStorage(game).updateDateTime(twoMinutesAgo, 6, AdType.INTERSTITIAL, "time_unit", true);
        showGated("time_unit", true);
        // The show right after the shown one is gated again.
        showGated("time_unit", false);
    }

    @Test
    public void showAfterCheckVerifiesTheStoredAd() throws Exception {
        DalleroUnity.initialize("game-token");
        // Checking first stores the ad and its token for the unit.
        String token = check("reward_image").split(";;;")[1];
        DalleroUnity.showAd("Game", "OnShown", "OnReward", "reward_image");
        ADView view = openAd();
        String request = server.requests.get(server.requests.size() - 1);
        // The show's request carries the checked token, and the screen receives the ad with that
        // same token.
        assertTrue(request, request.contains("\"verifyToken\":\"" + token + "\""));
        AdSettings shown = view.getIntent().getBundleExtra("bundle").getParcelable("KEY_AD_OBJECT");
        assertEquals(token, shown.getVerifyToken());
        view.findViewById(R.id.dallero_close).performClick();
        // Takes the adClosed result so the next take sees only the second show's result.
        take("OnShown");

        // Stores an ad whose token the server never gave; showing it must end with badTokenUsed
        // (4).
        AdSettings unknown = new AdSettings().parse(game, "{\"responseCode\":2001,\"adBody\":\"x\",\"verifyToken\":\"made-up\"}");
        new AdStorage(game).saveSettings(unknown, "now", "reward_image");
        DalleroUnity.showAd("Game", "OnShown", "OnReward", "reward_image");
        assertEquals("4;;;null", take("OnShown"));
    }

    /**
     * Opens a private AdManager field for reflection.
     */
    private static Field managerField(String name) throws NoSuchFieldException {
        Field field = AdManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * A check's result arrives on the OnAvailable method.
     */
    private String check(String unit) throws InterruptedException {
        DalleroUnity.isAdAvailable("Game", "OnAvailable", "OnReward", unit);
        return take("OnAvailable");
    }

    /** Waits for the first message to the method, and takes its text from the list. */
    private static String take(String method) throws InterruptedException {
        // Messages look like Game.method(text); the text is whatever lies between the parentheses.
        String prefix = "Game." + method + "(";
        MainLooper.idleUntil(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith(prefix)));
        String message = UnityPlayer.messages.stream().filter(m -> m.startsWith(prefix)).findFirst().get();
        // Removing the message lets a later take of the same method wait for a new one.
        UnityPlayer.messages.remove(message);
        return message.substring(prefix.length(), message.length() - 1);
    }

    /** Opens the ad screen that the SDK started. */
    private ADView openAd() throws InterruptedException {
        // getNextStartedActivity consumes the intent, so each call opens a newly started screen.
        MainLooper.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(ADView.class, intent).setup().get();
    }

    /** A show of a gated unit: shown and closed, or ended without a screen. */
    private void showGated(String unit, boolean shown) throws Exception {
        DalleroUnity.showAd("Game", "OnShown", "OnReward", unit);
        AdManager manager = AdManager.getInstance(game);
        Field loading = managerField("loading");
        // Stops when the load has ended without a screen or once a screen has been started.
        MainLooper.idleUntil(() -> {
            try {
                return !loading.getBoolean(manager) || shadowOf(game).peekNextStartedActivity() != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        if (shown) {
            openAd().findViewById(R.id.dallero_close).performClick();
            assertEquals("6;;;null", take("OnShown"));
        } else {
            // A load that shows nothing must leave no started screen.
            assertNull(shadowOf(game).getNextStartedActivity());
        }
    }
}
