// Stand-in for Unity's own com.unity3d.player.UnityPlayerActivity: the activity that hosts the
// game. It is not packed into the SDK's jar.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
