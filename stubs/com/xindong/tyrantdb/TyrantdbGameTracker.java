package com.xindong.tyrantdb;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * TyrantDB 游戏统计的替身 (stand-in, 不发送任何数据): 每个调用连同它的值写到日志
 */
public class TyrantdbGameTracker {

    private static final String TAG = "TyrantDB";

    public enum TGTUserType {
        TGTTypeRegistered
    }

    public enum TGTUserSex {
        TGTSexUnknown
    }

    public static void init(Context context, String appId, String channel, String version, boolean isPush) {
        Log.i(TAG, "init " + appId + " " + channel + " " + version + " " + isPush);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void setUser(String userId, TGTUserType userType, TGTUserSex userSex, int userAge, String userName) {
        Log.i(TAG, "setUser " + userId + " " + userType + " " + userSex + " " + userAge + " " + userName);
    }

    public static void setServer(String server) {
        Log.i(TAG, "setServer " + server);
    }

    public static void setLevel(int level) {
        Log.i(TAG, "setLevel " + level);
    }

    public static void onChargeOnlySuccess(String orderId, String product, long amount, String currencyType,
                                           long virtualCurrencyAmount, String payment) {
        Log.i(TAG, "onChargeOnlySuccess " + orderId + " " + product + " " + amount + " " + currencyType + " "
                + virtualCurrencyAmount + " " + payment);
    }
}
