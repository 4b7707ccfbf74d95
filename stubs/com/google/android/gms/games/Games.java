/*
 * Unlike Play Games, the signed-in player is only a public static field set by the host.
 * Achievement and score calls just check the connection and log, and each screen finishes at once
 * with a result picked from that field.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/**
 * Play 游戏服务 (Games API) 的替身 (stand-in, 不是 Play 游戏)
 * 设备上已登录的玩家只由宿主 (测试或示例) 设置; 成就和排行榜界面要求客户端已连接
 */
public final class Games {

    private static final String TAG = "Games";

    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";
    /** Play 游戏界面中玩家已注销, 需要重新连接 */
    static final int RESULT_RECONNECT_REQUIRED = 10001;

    /** 设备上已登录的玩家 (只由宿主设置) */
    public static Player signedInPlayer;

    private Games() {
    }

    public static void signOut(GoogleApiClient client) {
        checkConnected(client);
        signedInPlayer = null;
    }

    private static Intent screen(GoogleApiClient client, String action) {
        checkConnected(client);
        return new Intent(client.getContext(), Screen.class).setAction(action);
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    public static final class Achievements {

        public static void unlock(GoogleApiClient client, String id) {
            checkConnected(client);
            Log.i(TAG, "unlock achievement " + id);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return screen(client, "com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    public static final class Leaderboards {

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            checkConnected(client);
            Log.i(TAG, "submit score " + leaderboardId + " " + score);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return screen(client, "com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
        }
    }

    public static final class Players {

        public static Player getCurrentPlayer(GoogleApiClient client) {
            checkConnected(client);
            return signedInPlayer;
        }
    }

    /**
     * Play 游戏的界面: 登录界面在玩家已登录时回答 RESULT_OK, 否则取消;
     * 成就和排行榜界面在玩家已注销时回答 RESULT_RECONNECT_REQUIRED
     */
    public static class Screen extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (signedInPlayer != null) {
                setResult(RESULT_OK);
            } else {
                setResult(ACTION_SIGN_IN.equals(getIntent().getAction()) ? RESULT_CANCELED : RESULT_RECONNECT_REQUIRED);
            }
            finish();
        }
    }
}
