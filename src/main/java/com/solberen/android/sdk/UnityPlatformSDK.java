/*
 * Base class for the platform SDKs that UnityPlatformDelegate creates by reflection. It supplies
 * default behaviour for each call the game makes, most of it empty bodies or fixed return values.
 * A family of U3d* methods sends results back to Unity: each builds a map and passes it to
 * UnityPlatformDelegate.sendMessage under a notification name, where it becomes a JSON string.
 * State shared across calls is the SDK type set by initSDK, the login flag updated by the login
 * callbacks, and contextActivity, which each lifecycle callback refreshes. The exit dialog, goURL
 * and BJRestartGame all need contextActivity set before they run.
 */
package com.solberen.android.sdk;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.solberen.android.BenjieUnityPlayerActivity;
import com.solberen.android.SystemConstant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽象SDK接口
 * 负责与平台SDK通讯或直接实现相关接口
 *
 */
public abstract class UnityPlatformSDK {

    /** Tag */
    private static final String TAG = "UnityPlatformSDK";

    /**
     * DialogExit compares its argument only against VAL_OPEN; any other value, VAL_CLOSE included,
     * shows the confirmation dialog.
     */
    public static final int VAL_CLOSE = 0;
    public static final int VAL_OPEN = 1;

    /** SDK 类型 */
    protected int sdkType = SystemConstant.SDK_TYPE_DEFAULT;

    /** 调试状态 */
    protected boolean isDebug = false;

    /** 是否已经登陆 */
    protected boolean isLogined = false;

    /** Activity */
    protected BenjieUnityPlayerActivity contextActivity;

    /** 启动画面图片 */
    protected ImageView splashView;

    /**
     * 显示启动图片
     * @param activity      Activity
     */
    protected void showSplash(BenjieUnityPlayerActivity activity) {
        splashView = new ImageView(activity);
        // The drawable is looked up by name at runtime; if no "splash_bg" resource exists,
        // getIdentifier returns 0 and setBackgroundResource(0) leaves the view without a
        // background.
        int splash_bg = activity.getResources().getIdentifier("splash_bg", "drawable", activity.getPackageName());
        splashView.setBackgroundResource(splash_bg);
        activity.getUnityPlayer().addView(splashView);
    }

    /**
     * 隐藏启动图片
     * @param activity      Activity
     */
    protected void hideSplash(BenjieUnityPlayerActivity activity) {
        Log.e(TAG,"------------------------------HideSplash");
        if (null==splashView) {
            return;
        }
        // The view is detached before its bitmap is recycled, because a recycled bitmap can no
        // longer be drawn. Clearing the field makes a second call return early at the null check.
        activity.getUnityPlayer().removeView(splashView);
        Drawable drawable = splashView.getDrawable();
        splashView = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            bitmap.recycle();
        }
    }

    /**
     * 设置 UnityPlayer Activity
     * @param activity      Activity
     */
    public void setActivity(BenjieUnityPlayerActivity activity) {
        this.contextActivity = activity;
    }

    /**
     * 初始SDK
     * @param sdkType       SDK类型
     */
    public void initSDK(int sdkType) {
        // The stored type is later sent to Unity as accountType and selects the branch taken in
        // U3dTencentLoginSuccessCallback.
        this.sdkType = sdkType;
    }

    /**
     * 设置 语言
     * @param language  语言类型
     */
    public void setLanguage(String language) {

    }

    /**
     * 调用SDK Method
     * 9999：重置登录状态 30001：重置登录状态并重启游戏
     */
    public void invokeSDKMethod(int sdkType, String content) {
        // Only these two codes act; any other code, and the content string, are ignored here.
        if (SystemConstant.SDK_INVOKE_LOGIN_FAIL == sdkType){
            isLogined = false;
        }else if(SystemConstant.SDK_RESTART_GAME == sdkType){
            isLogined = false;
            BJRestartGame();
        }
    }

    /**
     * 登陆
     */
    public void login(){

    }

    /**
     * 注销
     */
    public void logout() {

    }

    /**
     * 是否已经登陆
     */
    public boolean isLogined() {
        // Returns false whatever the isLogined field holds.
        return false;
    }

    /**
     * 是否为调试状态
     */
    public boolean isDebug() {
        return isDebug;
    }

    /**
     * 设置调试状态
     * @param b 调试状态
     */
    public void setDebug(boolean b) {
        isDebug = b;
    }

    /**
     * 跳转商城
     */
    public void goToStore(String content) {

    }

    /**
     * 统一支付
     * @param jsonString 支付内容
     */
    public void uniPay(String jsonString) {
        // The default only logs the payment content.
        Log.i(TAG, "uniPay content: " + jsonString);
    }

    /**
     * 支付
     * @param orderId 订单号
     * @param item    物品ID
     */
    public void pay(String orderId, String item) {
        Log.i(TAG, "pay orderId:" + orderId + " itemId:" +item);
    }

    /**
     * 支付确认(购买)时调用
     * @param orderId       订单号
     * @param itemId        道具编号
     * @param price         道具价格
     * @param extra         附加信息
     */
    public void payConfirm(String orderId, String itemId, double price, String extra){

    }

    /**
     * 设置屏幕方向
     * @param orientation   屏幕方向
     */
    public void setScreenOrientation(int orientation) {

    }

    /**
     * 进入平台
     */
    public void enterPlatform(String content) {

    }

    /**
     * 进入游戏内论坛
     */
    public void enterAppBBS(String content) {

    }

    /**
     * 提交BUG
     */
    public void bugReport(String content) {

    }

    /**
     * 切换账号
     */
    public void switchAccount() {

    }

    /**
     * 退出游戏
     */
    public void confirmExit(int exitValue) {
        DialogExit(exitValue);
    }

    /**
     * 弹出一个退出游戏的窗口
     */
    public void DialogExit(int isExit) {
        Log.i(TAG,"DialogExit:" + isExit);
        // An open value skips the dialog and tells Unity straight away that exit is confirmed.
        if(isExit == VAL_OPEN) {
            U3dSendResultForConfirmExitCallback();
        } else {
            String description = "提示";
            String content = "是否退出游戏?";
            // The dialog is built on contextActivity, so setActivity or one of the lifecycle
            // callbacks must have run first. The negative button has an empty handler, so pressing
            // it only closes the dialog.
            Dialog dialog = new AlertDialog.Builder(contextActivity)
                    .setTitle(description)
                    .setMessage(content)
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            exit();
                        }
                    })
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create();
            dialog.show();
        }
    }

    /**
     * 退出
     */
    public void exit() {
        // Does not finish the activity itself; it sends "kNdGameCenterExit" with an empty value
        // and leaves quitting to Unity.
        UnityPlatformDelegate.sendMessage("kNdGameCenterExit", "");
    }

    /**
     * 统计记录
     */
    public void stat(int logType, String content) {

    }

    /**
     * 分享
     */
    public void share(String val, String screenshot) {

    }

    /**
     * 打开URL
     */
    public void goURL(String url) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // When no installed app can open the URL, the resulting ActivityNotFoundException is
            // swallowed and nothing happens.
            contextActivity.startActivity(it);
        }catch (ActivityNotFoundException e) {

        }
    }

    /**
     * 展示应用商城
     */
    public void loadAppShop(String content) {

    }

    /**
     * OnCreate
     * @param activity          UnityPlayer Activity
     * @param savedInstanceState
     */
    public void onCreate(BenjieUnityPlayerActivity activity, Bundle savedInstanceState) {
        // Each lifecycle callback re-stores the activity, so contextActivity always points at the
        // instance from the latest callback.
        setActivity(activity);
    }

    /**
     * OnStart
     * @param activity          UnityPlayer Activity
     */
    public void onStart(BenjieUnityPlayerActivity activity) {
        setActivity(activity);
    }

    /**
     * OnRestart
     * @param activity          UnityPlayer Activity
     */
    public void onRestart(BenjieUnityPlayerActivity activity) {
        setActivity(activity);
    }

    /**
     * OnPause
     * @param activity          UnityPlayer Activity
     */
    public void onPause(BenjieUnityPlayerActivity activity) {
        setActivity(activity);
    }

    /**
     * OnResume
     * @param activity          UnityPlayer Activity
     */
    public void onResume(BenjieUnityPlayerActivity activity) {
        setActivity(activity);
    }

    /**
     * OnStop
     * @param activity          UnityPlayer Activity
     */
    public void onStop(BenjieUnityPlayerActivity activity) {
        setActivity(activity);
    }

    /**
     * OnDestroy
     * @param activity          UnityPlayer Activity
     */
    public void onDestroy(BenjieUnityPlayerActivity activity) {
        setActivity(activity);
    }

    /**
     * OnConfigurationChanged
     * @param config            Configuration
     */
    public void onConfigurationChanged(Configuration config) {

    }

    /**
     * onNewIntent
     * @param intent         Intent
     */
    public void onNewIntent(Intent intent) {

    }

    /**
     * onActivityResult
     * @param requestCode          requestCode
     * @param resultCode           resultCode
     * @param data                 Intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * onBackPressed
     */
    public void onBackPressed() {

    }

    /**
     * 获取推送Token
     */
    public String getPushToken(){
        // Defaults to null, meaning no token is available.
        return null;
    }

    /**
     * onRequestPermissionsResult
     * @param requestCode          requestCode
     * @param permissions          permissions
     * @param grantResults         grantResults
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * onSaveInstanceState
     * @param outState          outState
     */
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * onRestoreInstanceState
     * @param savedInstanceState          savedInstanceState
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    /**
     * 按键回调
     * @param keyCode   keyCode
     * @param event     KeyEvent
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        return  false;
    }

    /**
     * 是否需要开启网页支付
     */
    public boolean isOpenWebPay(String str) {
        return false;
    }

    /**
     * 获取第三方渠道
     */
    public String getThirdChannel() {
        // U3dSDKInitFinishCallback sends this value as "channel"; by default it is empty.
        return "";
    }

    /**
     * 获取mac地址
     */
    public String getMacAddress() {
        return "";
    }

    /**
     * 转换JSON格式
     * @param content   字符串
     */
    public JSONObject parseJson(String content) {
        JSONObject json = null;

        try {
            // Malformed JSON is logged and null is returned, so callers must check for null.
            json = new JSONObject(content);
        } catch	(JSONException e) {
            Log.e(TAG, e.toString());
        }

        return json;
    }

    public void U3dSendResultCallback(Map<String, Object> params) {
        // Every generic result reaches Unity through "kResultNotification" as a JSON object.
        UnityPlatformDelegate.sendMessage("kResultNotification", params);
    }

    /**
     * 告诉U3D退出
     */
    public void U3dSendResultForConfirmExitCallback() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The message body is a single entry, {"cmd": CMD_CONFIRM_EXIT}.
        params.put("cmd", SystemConstant.CMD_CONFIRM_EXIT);

        U3dSendResultCallback(params);
    }

    /**
     * 告诉U3D,SDK初始化成功
     */
    public void U3dSDKInitFinishCallback(Map<String, Object> params){
        // A null map is replaced with a new one so that "channel" can always be added; a non-null
        // map from the caller is modified in place.
        if(params == null)
            params = new HashMap<String, Object>();
        params.put("channel", getThirdChannel());
        UnityPlatformDelegate.sendMessage("kSDKInitFinishNotification", params);
    }

    /**
     * 登录成功回调
     * @param id 用户id
     * @param name 用户名称
     */
    public void U3dLoginSuccessCallback(String id, String name) {
        // The flag is set before Unity is notified. The SDK type is sent as a string, so a type of
        // 5 becomes "5".
        isLogined = true;
        Log.d(TAG, "loginSuccessCallback----userId: " + id + " userName: " + name + " type: "+sdkType);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", id);
        params.put("userName", name);
        params.put("accountType", sdkType + "");
        U3dLoginCallabck(params);
    }

    /**
     * 腾讯登录成功回调
     * @param id 用户id
     * @param name 用户名称
     */
    public void U3dTencentLoginSuccessCallback(String id, String name, String openId, String accessToken, String payToken, String pf, String pfKey) {
        isLogined = true;
        Log.d(TAG, "loginSuccessCallback----userId: " + id + " userName: " + name + " type: "+sdkType);

        String type = "qq";
        String openKey = "";

        // 214：QQ 215：微信
        if(sdkType == SystemConstant.SDK_TYPE_MXWQQ) {
            type = "qq";
            openKey = payToken;
        }
        else if(sdkType == SystemConstant.SDK_TYPE_MXWWX){
            type = "weixin";
            openKey = accessToken;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", id);
        params.put("userName", name);
        params.put("type", type);
        params.put("openId", openId);
        params.put("openKey", openKey);
        params.put("txpf", pf);
        params.put("pfKey", pfKey);
        params.put("accountType", sdkType + "");
        U3dLoginCallabck(params);
    }

    /**
     * 登录失败回调
     */
    public void U3dLoginFailCallback() {
        isLogined = false;
        // A null map turns into an empty string in toUnityParams, so Unity receives "" on
        // "kLoginNotification" as the failure signal.
        U3dLoginCallabck(null);
    }

    public void U3dLoginCallabck(Map<String, Object> params) {
        UnityPlatformDelegate.sendMessage("kLoginNotification", params);
    }

    public void U3dSwitchWaitLayerCallback(int param) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The value is stored as an Integer, so it is serialized as a JSON number: 1 becomes
        // {"open":1}.
        params.put("open", param);
        UnityPlatformDelegate.sendMessage("kSwitchWaitLayerNotification", params);
    }

    public void U3dBenjiePaySuccessCallabck(Map<String, Object> params) {
        UnityPlatformDelegate.sendMessage("kBenjiePaySuccessNotification", params);
    }

    public void U3dThirdPaySuccessCallabck(Map<String, Object> params) {
        UnityPlatformDelegate.sendMessage("kThirdPaySuccessNotification", params);
    }

    public void U3dLoginOutCallback() {
        isLogined = false;
        // Clears the login flag and notifies Unity with an empty value.
        UnityPlatformDelegate.sendMessage("kLeavePlatformNotification", "");
    }

    public void BJRestartGame(){

        // Runs on the main thread. It schedules the app's own launch intent through AlarmManager
        // 100 ms ahead on the wall clock, then asks Unity to exit through exit(), so the alarm
        // starts the app again after it closes. contextActivity must be set.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                Intent mStartActivity = contextActivity.getPackageManager().getLaunchIntentForPackage(contextActivity.getApplicationContext().getPackageName());
                // With a fixed request code and FLAG_CANCEL_CURRENT, a repeated restart request
                // replaces any earlier pending one instead of stacking.
                int mPendingIntentId = 223344;
                PendingIntent mPendingIntent = PendingIntent.getActivity(contextActivity.getApplicationContext(), mPendingIntentId,    mStartActivity,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) contextActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                exit();
            }
        });
    }

    /**
     * 告诉u3d session失效了
     */
    public void U3dSessionInvalidCallabck(Map<String, Object> params) {
        UnityPlatformDelegate.sendMessage("kSessionInvalidNotification", params);
    }

    public void U3dLoadAppShopCallabck(Map<String, Object> params) {
        UnityPlatformDelegate.sendMessage("kLoadAppShopNotification", params);
    }

    public void U3dSendStatNotification(String id) {
        // The id is sent as a raw string, not wrapped in JSON.
        UnityPlatformDelegate.sendMessage("kSendStatNotification", id);
    }

    /**
     * The user-center and switch-account pairs below default to "not shown" and do nothing.
     */
    public boolean IsZhiyouShowUserCenter()
    {
        return false;
    }

    public void ShowZhiyouUserCenter() {}

    public boolean IsZhiyouShowSwitchAccount()
    {
        return false;
    }

    public void ShowZhiyouSwitchAccount() {}
}
