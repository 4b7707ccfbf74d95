/*
 * Boots the game's native platform layer and bridges it to Unity. init installs the crash handler
 * and reads the SDK class name from the app's manifest meta-data. It then creates that class by
 * reflection and keeps it as a single static instance, which getSDK hands out afterwards. The
 * sendMessage overloads push results to the Unity object "BenjieObject", turning maps into JSON
 * text first. Until init has run, getSDK returns null.
 */
package com.solberen.android.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solberen.android.CrashHandler;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class UnityPlatformDelegate {

    private final static String TAG = "UnityPlatformDelegate";
    private static String platformSDKClassName = "";

    private static UnityPlatformSDK sdk;

    public static void init(Activity activity){
        Log.i(TAG, "Init Unity Platform Delegate SDK...");
        Log.i(TAG, "Init Crash handler...");
        CrashHandler.getInstance().init(activity);
        Log.i(TAG, "Init Crash handler...OK");

        Log.i(TAG, "Init Unity Platform SDK...");

        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // When the app has no meta-data bundle, reading it throws; that exception is only
            // logged and the class name keeps its previous value.
            platformSDKClassName = info.metaData.getString("PlatformSdkClassName");

            // A missing or blank entry falls back to "UnityPlatformSDK"; the trim is used only for
            // the test, so a non-blank name is kept with its surrounding spaces.
            if(platformSDKClassName == null || "".equals(platformSDKClassName.trim()))
                platformSDKClassName = "UnityPlatformSDK";

            Log.i(TAG, "Init Unity platformSDKClassName ..." + platformSDKClassName);
        } catch (final Exception e) {
            Log.e(TAG,"init channel type", e);
        }

        sdk = createPlatformSDK(activity.getPackageName());

        Log.i(TAG, "Init Unity Platform SDK...OK");
        Log.i(TAG, "Init Unity Platform Delegate SDK...OK");
    }

    public static UnityPlatformSDK getSDK() {
        return sdk;
    }

    public static void runInMainThread( Runnable task){
        // The task is posted rather than run, so it always executes later on the UI thread, even
        // when called from that thread.
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void sendMessage(String method, String val){
        UnityPlayer.UnitySendMessage("BenjieObject", method, val);
    }

    public static void sendMessage(String method, Map<String, Object> params){
        sendMessage(method, toUnityParams(params));
    }

    public static String toUnityParams(Map<String, Object> params){
        String result = "";

        // A null or empty map gives an empty string rather than "{}"; a map {cmd=1} gives
        // {"cmd":1}.
        if(params != null && params.size() > 0) {
            JSONObject jsonResult = new JSONObject(params);
            result = jsonResult.toString();
        }

        return result;
    }

    private static UnityPlatformSDK createPlatformSDK(String packageName){
        UnityPlatformSDK result = null;
        Log.i(TAG, "Platform: " + packageName);
        try
        {
            result = createClass(platformSDKClassName);
        } catch (Exception e) {
            Log.e(TAG, "createPlatformSDK", e);
        }
        return result;
    }

    private static UnityPlatformSDK createClass(String name) {
        UnityPlatformSDK platformSDK = null;

        try {
            // Names are looked up only inside this package. Any lookup, cast or construction error
            // is logged and null is returned, so getSDK can be null after init.
            String className = "com.solberen.android.sdk." + name;
            Class<?> classT = Class.forName(className);
            platformSDK = (UnityPlatformSDK) classT.newInstance();
        } catch (Exception e) {
            Log.e(TAG, "class create error:" + e.getMessage());
        }

        return platformSDK;
    }
}
