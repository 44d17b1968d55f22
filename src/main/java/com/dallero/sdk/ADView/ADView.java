/*
 * Shows one ad full screen and reports how it ends. onCreate reads the ad's AdSettings from the
 * Intent and picks image or video by the manager's current ad. An image is downloaded on a
 * background task; a video is streamed, and its end reports adViewCompletely and reveals the close
 * control. Closing pays the reward, reports adClosed and finishes the activity.
 */
package com.dallero.sdk.ADView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.R;
import com.dallero.sdk.manager.AdManager;
import com.dallero.sdk.request.AdSettings;
import com.dallero.sdk.util.AdLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows an ad's file full screen: an image for file type "image", else a video. The close control
 * shows when the ad allows closing, and once a video has ended.
 */
public class ADView extends Activity {

    private AdManager adManager;
    private ImageView image;
    private Button close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dallero_ad_view);
        adManager = AdManager.getInstance(this);
        // The starter must put a Bundle under "bundle" that holds the AdSettings parcel under
        // KEY_AD_OBJECT and the closeEnable flag.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        AdSettings settings = bundle.getParcelable("KEY_AD_OBJECT");

        image = findViewById(R.id.dallero_image);
        close = findViewById(R.id.dallero_close);
        close.setOnClickListener(v -> close());
        if (bundle.getBoolean("closeEnable"))
            close.setVisibility(View.VISIBLE);

        // The file type comes from the manager's current ad, not from these settings. With the
        // constant first, a null type takes the video branch.
        if ("image".equalsIgnoreCase(adManager.getAd().getFileType())) {
            image.setVisibility(View.VISIBLE);
            // adBody is the image's address.
            new ImageTask().execute(settings.getAdBody());
        } else {
            VideoView video = findViewById(R.id.dallero_video);
            video.setVisibility(View.VISIBLE);
            // Completion reports adViewCompletely and only then shows close, so a unit without
            // closeEnable can be left only after playback ends.
            video.setOnCompletionListener(player -> {
                adManager.notifyResult(ADResultListener.ADResult.adViewCompletely);
                close.setVisibility(View.VISIBLE);
            });
            video.setVideoURI(Uri.parse(settings.getAdBody()));
            video.start();
        }
    }

    /** Pays the reward, ends the load and leaves the ad. */
    private void close() {
        // The reward goes out before adClosed, so a listener sees the payout before the load ends.
        adManager.deliverReward();
        adManager.notifyResult(ADResultListener.ADResult.adClosed);
        finish();
    }

    private class ImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... address) {
            try (InputStream in = new URL(address[0]).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                AdLogger.log(ADView.this, e);
                // A failed download yields null, which onPostExecute still sets, leaving the image
                // blank.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread, where views may be touched.
            image.setImageBitmap(bitmap);
        }
    }
}
