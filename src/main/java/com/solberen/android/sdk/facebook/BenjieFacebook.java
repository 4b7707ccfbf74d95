/*
 * Connects Facebook login and link sharing to the SDK callbacks of UnityPlatformDelegate. onCreate
 * builds one callback manager and registers the login and share callbacks on it; login and share
 * open Facebook's screens; and onActivityResult must receive the host activity's results for those
 * callbacks to fire. Login success passes the user id and profile name to U3dLoginSuccessCallback,
 * while cancel and error both go to U3dLoginFailCallback. onResume and onPause mark the app active
 * and inactive for app events.
 */
package com.solberen.android.sdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.solberen.android.SystemConstant;
import com.solberen.android.sdk.UnityPlatformDelegate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Facebook 登录, 分享与应用事件
 * 把渠道SDK与Facebook连接起来
 */
public class BenjieFacebook {

	private static final String TAG = "BenjieFacebook";

	private static BenjieFacebook instance;

	// 回调管理
	private CallbackManager callbackManager;
	// 分享对话框
	private ShareDialog shareDialog;

	public static BenjieFacebook getInstance() {
		if (instance == null) {
			instance = new BenjieFacebook();
		}
		return instance;
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// A new manager on each onCreate. share needs onCreate to have run first, because
		// shareDialog is only created here.
		callbackManager = CallbackManager.Factory.create();

		// 登录回调
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			public void onSuccess(LoginResult result) {
				Profile profile = Profile.getCurrentProfile();
				// The current profile can still be null at this point, and then an empty name is
				// sent.
				String name = profile == null ? "" : profile.getName();
				Log.d(TAG, "login success: " + result.getAccessToken().getUserId() + " " + name);
				UnityPlatformDelegate.getSDK().U3dLoginSuccessCallback(result.getAccessToken().getUserId(), name);
			}

			public void onCancel() {
				Log.d(TAG, "login cancel");
				UnityPlatformDelegate.getSDK().U3dLoginFailCallback();
			}

			public void onError(FacebookException error) {
				Log.e(TAG, "login error", error);
				UnityPlatformDelegate.getSDK().U3dLoginFailCallback();
			}
		});

		// 分享回调
		shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			public void onSuccess(Sharer.Result result) {
				Log.d(TAG, "share success: " + result.getPostId());
				Map<String, Object> params = new HashMap<String, Object>();
				// Only a successful share is reported, with just the command key; share cancel and
				// error are only logged, so the caller hears nothing for them.
				params.put("cmd", SystemConstant.CMD_FACEBOOK_SHARE_SUCCESS);
				UnityPlatformDelegate.getSDK().U3dSendResultCallback(params);
			}

			public void onCancel() {
				Log.d(TAG, "share cancel");
			}

			public void onError(FacebookException error) {
				Log.e(TAG, "share error", error);
			}
		});
	}

	/**
	 * 登录 (公开资料)
	 */
	public void login(Activity activity) {
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
	}

	/**
	 * 注销
	 */
	public void logout() {
		LoginManager.getInstance().logOut();
	}

	/**
	 * 分享链接
	 * @param json  {"link": 链接}
	 */
	public void share(JSONObject json) {
		// Without a link key nothing is shown and no callback follows. For example, {"url": ...}
		// is only logged.
		if (json == null || !json.has("link")) {
			Log.e(TAG, "share: no link in " + json);
			return;
		}
		ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(json.optString("link"))).build();
		shareDialog.show(content);
	}

	public void onResume(Activity activity) {
		AppEventsLogger.activateApp(activity);
	}

	public void onPause(Activity activity) {
		AppEventsLogger.deactivateApp(activity);
	}

	public void onDestroy(Activity activity) {
		callbackManager = null;
		shareDialog = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive after onDestroy are dropped because the manager is null.
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
}
