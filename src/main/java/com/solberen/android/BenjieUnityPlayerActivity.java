/*
 * Hosts the game inside a UnityPlayerActivity and connects it to a platform SDK object that
 * UnityPlatformDelegate holds. onCreate calls UnityPlatformDelegate.init(this) before its first
 * getSDK() call. Android runs the other lifecycle callbacks after onCreate, so each of them
 * reaches the SDK only after init. Every lifecycle, key, permission and result callback is passed
 * on to that SDK. The public U3d methods come in two kinds: commands that wrap the SDK call in a
 * Runnable handed to runInMainThread, and queries that call the SDK directly and return its value
 * to the caller.
 */
package com.solberen.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.solberen.android.sdk.UnityPlatformDelegate;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Implementing OnRequestPermissionsResultCallback lets permission results requested for this
 * activity arrive in onRequestPermissionsResult, which passes them on to the SDK.
 */
public class BenjieUnityPlayerActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    static final String TAG = "BenjieUnityPlayerActivity";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must come before getSDK() on the next lines, because the SDK that every later
        // callback uses is reached through the delegate it sets up.
        UnityPlatformDelegate.init(this);
        Log.e("mzywPlatformSDK", "-----------------OnInitOver!");

        // The SDK gets the same savedInstanceState as the Unity activity, so it sees null on a
        // fresh start and the saved bundle after recreation.
        UnityPlatformDelegate.getSDK().onCreate(this, savedInstanceState);
        Log.e("mzywPlatformSDK", "-----------------OnCreate---End!");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UnityPlatformDelegate.getSDK().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    /**
     * Exposes the mUnityPlayer field inherited from UnityPlayerActivity so other code can reach
     * the running player through this activity.
     */
    public UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }

    @Override
    protected void onDestroy() {
        // Unlike the other callbacks, the SDK is told first and super runs last, so the SDK still
        // sees a live activity while it tears down.
        UnityPlatformDelegate.getSDK().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UnityPlatformDelegate.getSDK().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnityPlatformDelegate.getSDK().onResume(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UnityPlatformDelegate.getSDK().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UnityPlatformDelegate.getSDK().onStart(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UnityPlatformDelegate.getSDK().onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UnityPlatformDelegate.getSDK().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        UnityPlatformDelegate.getSDK().onRestart(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UnityPlatformDelegate.getSDK().onConfigurationChanged(newConfig);
    }


/////////////////////life cycle////////////////////////////////////////

    public void onBackPressed() {
        super.onBackPressed();
        UnityPlatformDelegate.getSDK().onBackPressed();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        UnityPlatformDelegate.getSDK().onRestoreInstanceState(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        // super saves the activity's state first, then the SDK can write its own entries into the
        // same outState bundle.
        super.onSaveInstanceState(outState);
        UnityPlatformDelegate.getSDK().onSaveInstanceState(outState);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The SDK's answer is discarded; whether the key counts as handled is decided only by
        // super.onKeyDown.
        UnityPlatformDelegate.getSDK().onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }
    //////////////////////////Android API/////////////////////////////
    public void U3dInitSDK(final int sdkType) {
        // sdkType is declared final so the anonymous Runnable can capture it. The SDK call happens
        // when runInMainThread runs the Runnable, not in this call. The same pattern holds for
        // each U3d command below.
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                UnityPlatformDelegate.getSDK().initSDK(sdkType);
            }
        });
    }

    public void U3dSetLanguage(final String language) {
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                UnityPlatformDelegate.getSDK().setLanguage(language);
            }
        });
    }

    public void U3dInvokeSDKMethod(final int sdkType, final String content) {
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                UnityPlatformDelegate.getSDK().invokeSDKMethod(sdkType, content);
            }
        });
    }

    public void U3dLogin() {
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                UnityPlatformDelegate.getSDK().login();
            }
        });
    }

    public void U3dLogout() {
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                UnityPlatformDelegate.getSDK().logout();
            }
        });
    }

    /**
     * Queries like this one skip runInMainThread and call the SDK on whatever thread invokes them,
     * since the result must be returned synchronously.
     */
    public boolean U3dIsLogined() {
        return UnityPlatformDelegate.getSDK().isLogined();
    }

    public void U3dSetDebugMode() {
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                // Always passes true; no method in this class turns debug mode back off.
                UnityPlatformDelegate.getSDK().setDebug(true);
            }
        });
    }

    public void U3dGoToStore(final String extra) {
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                UnityPlatformDelegate.getSDK().goToStore(extra);
            }
        });
    }

    public void U3dUniPay(final String content) {
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                UnityPlatformDelegate.getSDK().uniPay(content);
            }
        });
    }

    public void U3dPay(final String orderId, final String itemId) {
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                UnityPlatformDelegate.getSDK().pay(orderId, itemId);
            }
        });
    }

    public void U3dPayConfirm(final String orderId, final String itemId, final double price, final String extra) {
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                UnityPlatformDelegate.getSDK().payConfirm(orderId, itemId, price, extra);
            }
        });
    }

    public void U3dScreenOrientation(final int orientation) {
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                UnityPlatformDelegate.getSDK().setScreenOrientation(orientation);
            }
        });
    }

    public void U3dEnterPlatform(final String content) {
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                UnityPlatformDelegate.getSDK().enterPlatform(content);
            }
        });
    }

    public void U3dBugReport(final String content) {
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                UnityPlatformDelegate.getSDK().bugReport(content);
            }
        });
    }

    public void U3dEnterAppBBS(final String content) {
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                UnityPlatformDelegate.getSDK().enterAppBBS(content);
            }
        });
    }

    public void U3dSwitchAccount() {
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                UnityPlatformDelegate.getSDK().switchAccount();
            }
        });
    }

    public void U3dGoURL(final String url) {
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                UnityPlatformDelegate.getSDK().goURL(url);
            }
        });
    }

    public void U3dRateApp() {
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                U3dGoURL(SystemConstant.MARKET_URI + getPackageName());
            }

        });
    }

    public void U3dConfirmExit(final int isExit) {
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                UnityPlatformDelegate.getSDK().confirmExit(isExit);
            }
        });
    }

    public void U3dExit() {
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                UnityPlatformDelegate.getSDK().exit();
            }
        });
    }

    public void U3dStat(final int type, final String content) {
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                UnityPlatformDelegate.getSDK().stat(type, content);
            }
        });
    }

    public void U3dShare(final String content, final String imagePath) {
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                UnityPlatformDelegate.getSDK().share(content, imagePath);
            }
        });
    }

    public void U3dLoadAppShop(final String itemIds) {
        UnityPlatformDelegate.runInMainThread(new Runnable() {

            public void run() {
                UnityPlatformDelegate.getSDK().loadAppShop(itemIds);
            }
        });
    }

    /**
     * Returns whatever the SDK reports at call time, on the calling thread. It does not wait for
     * any command still queued through runInMainThread.
     */
    public String U3dGetPushToken() {
        return UnityPlatformDelegate.getSDK().getPushToken();
    }

    public boolean U3dIsOpenWebPay(final String level) {
        return UnityPlatformDelegate.getSDK().isOpenWebPay(level);
    }

    public String U3dGetThirdChannel() {
        return UnityPlatformDelegate.getSDK().getThirdChannel();
    }

    public String U3dGetMacAddress() {
        return UnityPlatformDelegate.getSDK().getMacAddress();
    }

    public boolean U3dIsZhiyouShowUserCenter() {
        return UnityPlatformDelegate.getSDK().IsZhiyouShowUserCenter();
    }

    /**
     * Unlike the command methods above, this and U3dShowZhiyouSwitchAccount call the SDK directly
     * on the calling thread without going through runInMainThread.
     */
    public void U3dShowZhiyouUserCenter(){
        UnityPlatformDelegate.getSDK().ShowZhiyouUserCenter();
    }

    public boolean U3dIsZhiyouShowSwitchAccount() {
        return UnityPlatformDelegate.getSDK().IsZhiyouShowSwitchAccount();
    }

    public void U3dShowZhiyouSwitchAccount(){
        UnityPlatformDelegate.getSDK().ShowZhiyouSwitchAccount();
    }
}
