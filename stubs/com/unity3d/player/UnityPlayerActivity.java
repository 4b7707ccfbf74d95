package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Unity 引擎 UnityPlayerActivity 的替身 (stand-in): 创建 UnityPlayer 并显示它
 */
public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Unity's activity, no lifecycle events reach the player.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
