package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.games.Games;

/**
 * Google Play 服务连接结果的替身 (stand-in)
 * 需要登录时可以解决: startResolutionForResult 打开 Play 游戏的登录界面; 其他错误无法解决, 什么也不打开
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int NETWORK_ERROR = 7;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean hasResolution() {
        return statusCode == SIGN_IN_REQUIRED;
    }

    /**
     * Unlike Play services, which sends the result's pending intent through
     * startIntentSenderForResult, this starts the Games sign-in screen directly.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution())
            activity.startActivityForResult(new Intent(activity, Games.Screen.class).setAction(Games.ACTION_SIGN_IN),
                    requestCode);
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + statusCode + "}";
    }
}
