/*
 * Indonesian-market layer that adds Facebook login and sharing, TyrantDB tracking and Adjust
 * attribution on top of the Google billing and Games base. Lifecycle and activity-result calls go
 * to the base and then to the Facebook helper and trackers. onDestroy reverses that order, so
 * Facebook is torn down before the base disposes billing. Purchase confirmations and game stat
 * events arrive as JSON strings and become revenue and milestone events.
 */
package com.solberen.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.solberen.android.BenjieUnityPlayerActivity;
import com.solberen.android.SystemConstant;
import com.solberen.android.sdk.facebook.BenjieFacebook;
import com.facebook.appevents.AppEventsLogger;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONObject;

public class IndonesiaPlatformSDK extends GooglePlatformSDK {

	private static final String TAG = "IndonesiaPlatformSDK";

	Activity activity_;
	AppEventsLogger logger;

	@Override
	public void onCreate(BenjieUnityPlayerActivity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		activity_ = activity;

		// The splash stays up until Unity invokes GAME_CLOSE_SPLASH.
		super.showSplash(activity);

		BenjieFacebook.getInstance().onCreate(activity, savedInstanceState);
		TyrantdbGameTracker.init(activity, "YOUR_TYRANTDB_APP_ID", "android", "", true);
		logger = AppEventsLogger.newLogger(contextActivity);

		AdjustConfig config = new AdjustConfig(contextActivity, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
		config.setLogLevel(LogLevel.VERBOSE);
		// Adjust also needs onPause and onResume, which the lifecycle overrides below forward.
		Adjust.onCreate(config);

	}

	@Override
	public void invokeSDKMethod(int sdkType, String content) {
		// The base first handles achievement and leaderboard screens for the same call.
		super.invokeSDKMethod(sdkType, content);

		// 240001: facebook分享, 55555: 隐藏闪屏
		if (SystemConstant.FACEBOOK_SHARE == sdkType) {
			JSONObject dataJSON = parseJson(content);
			BenjieFacebook.getInstance().share(dataJSON);
		}else if(SystemConstant.GAME_CLOSE_SPLASH == sdkType){
			super.hideSplash(contextActivity);
		}

	}

	// --------------------------------------------------------------------------------
	// Login
	// --------------------------------------------------------------------------------

	@Override
	public void login() {
		Log.e(TAG, "type--------:" + sdkType);
		// 102: facebook登录, 106: 谷歌游戏中心登录
		if (sdkType == SystemConstant.SDK_TYPE_FACEBOOK) {
			Log.e(TAG, "facebook--------:" + sdkType);
			BenjieFacebook.getInstance().login(contextActivity);
		} else if (sdkType == SystemConstant.SDK_TYPE_GAME_CENTER) {
			Log.e(TAG, "google--------:" + sdkType);
			// The base login checks sdkType again and starts the Games sign-in.
			super.login();
		}
	}

	@Override
	public void logout() {
		// Clears only the local flag and the Facebook session; a Games connection stays open.
		isLogined = false;
		BenjieFacebook.getInstance().logout();
	}

	@Override
	public boolean isLogined() {
		return isLogined;
	}

	// --------------------------------------------------------------------------------
	// 生命周期
	// --------------------------------------------------------------------------------

	@Override
	public void onPause(BenjieUnityPlayerActivity activity) {
		super.onPause(activity);

		BenjieFacebook.getInstance().onPause(activity);

		Adjust.onPause();
	}

	@Override
	public void onStop(BenjieUnityPlayerActivity activity) {
		super.onStop(activity);

		TyrantdbGameTracker.onStop(activity);

	}

	@Override
	public void onResume(BenjieUnityPlayerActivity activity) {
		super.onResume(activity);
		BenjieFacebook.getInstance().onResume(activity);

		TyrantdbGameTracker.onResume(activity);
		Adjust.onResume();
		
	}

	@Override
	public void onDestroy(BenjieUnityPlayerActivity activity) {
		// Facebook is torn down before the base disposes the billing helper.
		BenjieFacebook.getInstance().onDestroy(activity);

		super.onDestroy(activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to Facebook as well, including billing and Games request codes.
		super.onActivityResult(requestCode, resultCode, data);

		BenjieFacebook.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void payConfirm(String orderId, String itemId, double price, String extra) {
		super.payConfirm(orderId, itemId, price, extra);
		Log.e(TAG, "--------payConfirm"+extra);
		try {
			
			JSONObject dataJSON = parseJson(extra);
			
			// money is the in-game currency amount from extra, used as revenue for TyrantDB and
			// Adjust.
			int currencyamount = dataJSON.getInt("money");
			
			// price is scaled by 100 and truncated, e.g. price 2.5 gives 250, while Facebook gets
			// the unscaled price; all three trackers use IDR.
			long amount = (long)(price * 100);
			Log.e(TAG, "----------------------onChargeOnlySuccess----orderId:"+orderId + "itemId:"+itemId + "amount:"+amount+ "money:"+currencyamount);
			
			//tyrantdb
			TyrantdbGameTracker.onChargeOnlySuccess( orderId, itemId, amount, "IDR", currencyamount, "");
			
			//Purchase FB
			logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance("IDR"));
			
			//adjust
			AdjustEvent adev = new AdjustEvent("a4vdig");
			adev.setRevenue(currencyamount, "IDR");
			adev.setOrderId(orderId);
			Adjust.trackEvent(adev);
			
		} catch (Exception e) {
			// Bad JSON or a missing money key skips all three trackers for this order.
			Log.e(TAG, "------------------payconfirmFail");
		}

		
	}
	@Override
	public void stat(int logType, String content) {
		// Does not call the base stat, so achievement and leaderboard events are not sent to Games
		// from here.
		Log.e(TAG, "logType---:" + logType+"---content---:"+content);
		try {
			// All four fields are read first, so an event whose JSON lacks any of them is dropped
			// by the catch, even for types that would not use it.
			JSONObject dataJSON = parseJson(content);
			String serverId = dataJSON.getString("serverId");
			String loginId = dataJSON.getString("loginId");
			String roleName = dataJSON.getString("roleName");
			int roleLevel = dataJSON.getInt("roleLevel");
			
			//进入游戏
			if (SystemConstant.SDK_TYPE_STAT_LOGIN_SERVER == logType) {
				Log.e(TAG, "onEnterGame" );
				
				TyrantdbGameTracker.setUser(loginId, TyrantdbGameTracker.TGTUserType.TGTTypeRegistered, TyrantdbGameTracker.TGTUserSex.TGTSexUnknown, 0,roleName);
				TyrantdbGameTracker.setServer(serverId);
			} 
			//用户升级
			else if (SystemConstant.SDK_TYPE_STAT_ROLE_LEVELUP == logType) {
				Log.e(TAG, "onLevelUp" );
				
				TyrantdbGameTracker.setLevel(roleLevel);
				// Fires only at exactly level 20, not for jumps past it.
				if (roleLevel == 20)
				{
					AdjustEvent adev = new AdjustEvent("yynxsg");
					adev.addCallbackParameter("ReachLevel20", "roleName:"+roleName+" Level:"+roleLevel);
					Adjust.trackEvent(adev);
				}
				
			}
			//创建角色
			else if (SystemConstant.SDK_TYPE_STAT_CREATE_ROLE == logType) {
				
				Log.e(TAG, "CreateRole" );
				AdjustEvent adev = new AdjustEvent("g2ezbz");
				adev.addCallbackParameter("CreateRole", roleName);
				Adjust.trackEvent(adev);
			}
			//完成新手引导
			else if (SystemConstant.SDK_TYPE_STAT_FINISH_TURORIAL == logType) {
				Log.e(TAG, "FinishTutorial" );
				
				AdjustEvent adev = new AdjustEvent("as3ktb");
				adev.addCallbackParameter("FinishTutorial", "roleName:"+roleName+" Level:"+roleLevel);
				Adjust.trackEvent(adev);
			}
			
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} 
		
	}

}
