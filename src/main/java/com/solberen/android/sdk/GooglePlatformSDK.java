/*
 * Base platform layer that adds Google in-app billing and Google Play Games sign-in, achievements
 * and leaderboards to the Unity-facing SDK. onCreate builds the billing helper from a manifest
 * meta-data key, starts setup and then queries inventory. Inventory results consume owned
 * purchases and report SKU prices to Unity, and each successful consume reports the order to
 * Unity. Purchase and sign-in screens return through onActivityResult by request code.
 * isLoginGameCenter_ marks a login the user asked for, so that Unity gets a success or failure
 * callback for it before the flag is cleared.
 */
package com.solberen.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.solberen.android.BenjieUnityPlayerActivity;
import com.solberen.android.SystemConstant;
import com.solberen.android.iap.util.IabHelper;
import com.solberen.android.iap.util.IabResult;
import com.solberen.android.iap.util.Inventory;
import com.solberen.android.iap.util.Purchase;
import com.solberen.android.iap.util.SkuDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GooglePlatformSDK extends UnityPlatformSDK implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "GooglePlatformSDK";
	// 支付请求码
	static final int RC_REQUEST = 10001;
	// 游戏服务
	static final int GAME_SERVICE_REQUEST = 20001;
	/**
	 * Request codes for the Games UI screens, matched in onActivityResult to tell a closed
	 * achievements or leaderboard screen from a sign-in resolution.
	 */
	static final int GAME_SERVICE_ACHIEVEMENTS_REQUEST = 20002;
	static final int GAME_SERVICE_LEADERBOARD_REQUEST = 20003;
	// app通知
	static final int APP_NOTIFY_REQUEST = 10009;
	// 最大通知个数
	static final int MAX_NOTIFY_ID = 5;

	/** ----------------回调类型----------------- **/
	public static int GAME_CENTER_LOGIN_STATE_TYPE = 100; // 游戏中心登陆状态
	public static int GAME_CENTER_SIGN_OUT_STATE_TYPE = 101; // 游戏中心注销状态

	/** ----------------code------------------ **/
	public static int GAME_CENTER_LOGIN_CONNECT = 200; // 登陆（不带异常处理弹窗）
	/**
	 * RECONNECT and ACCOUNT both rebuild the client before connecting, while CONNECT reuses the
	 * existing client.
	 */
	public static int GAME_CENTER_LOGIN_RECONNECT = 201; // 重新登陆
	public static int GAME_CENTER_LOGIN_SIGN_OUT = 202; // 注销
	public static int GAME_CENTER_LOGIN_ACCOUNT = 203; // 登录（带异常处理弹窗）

	/** ----------------member----------------- **/
	// MetaData中谷歌支付密钥的键名
	private static final String GOOGLE_BASE64_KEY = "google_base64_key";
	// 谷歌API客户端
	protected GoogleApiClient mGoogleApiClient;
	// IAB helper
	protected IabHelper mHelper;
	// 是否初始化谷歌支付完成
	protected boolean isInitGooglePay_ = false;
	// 是否登录游戏中心
	protected boolean isLoginGameCenter_ = false;

	// Listener that's called when we finish querying the items and subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs after the setup query in onCreate and after loadAppShop. Every owned purchase is
		// consumed, and each consume result goes through mConsumeFinishedListener.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				Log.d(TAG, "Failed to query inventory: " + result);
				return;
			}

			List<Purchase> purchases = inventory.getAllPurchases();

			for (Purchase purchase : purchases) {
				if (purchase != null) {
					Log.d(TAG, "Consuming it.");
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			}

			// Keyed by SKU with the store's formatted price string, so a repeated SKU overwrites.
			// With no details, as after the plain setup query, Unity gets no shop callback at all.
			Map<String, Object> goodData = new HashMap<String, Object>();

			List<SkuDetails> skuDetails = inventory.getAllDetails();

			for (SkuDetails detail : skuDetails) {
				if (detail != null) {
					Log.d(TAG, "SKU ITEM SKU:" + detail.getSku() + " Price:" + detail.getPrice());
					goodData.put(detail.getSku(), detail.getPrice());
				}
			}

			if (goodData.size() > 0) {
				Log.d(TAG, "Query SKU Details");
				U3dLoadAppShopCallabck(goodData);
			}

			Log.d(TAG, "Query inventory was successful.");
		}

	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				Log.d(TAG, "Error purchasing: " + result);
				return;
			}

			// A successful purchase is consumed at once; Unity hears of the order only after the
			// consume succeeds.
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);

			Log.d(TAG, "Purchase successful.");
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isSuccess()) {
				// successfully consumed, so report the purchase to the game
				Log.d(TAG, "Consumption successful. Provisioning.");
				Log.d(TAG, "purchase_data: " + purchase.getOriginalJson());
				Log.d(TAG, "signature: " + purchase.getSignature());

				Map<String, Object> map = new HashMap<String, Object>();
				// orderId carries the developer payload, which pay sets to the game's own order
				// id, while storeOrderNo is the store's order id.
				map.put("orderId", purchase.getDeveloperPayload());
				map.put("orderToken", purchase.getToken());
				map.put("packageName", purchase.getPackageName());
				map.put("productId", purchase.getSku());
				map.put("storeOrderNo", purchase.getOrderId());

				U3dBenjiePaySuccessCallabck(map);
			} else {
				// handle error
				Log.e(TAG, "Error while consuming: " + result);
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

	@Override
	public void onCreate(BenjieUnityPlayerActivity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);

		Log.d(TAG, "Creating IAB helper.");

		// Stays empty if the lookup throws, for example when the app has no meta-data bundle; the
		// helper is still created with that key.
		String base64Key = "";
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
			// MetaData中读取密钥
			base64Key = info.metaData.getString(GOOGLE_BASE64_KEY);

			Log.d(TAG, base64Key);
		} catch (Exception e) {
			Log.e(TAG, "init channel type", e);
		}
		mHelper = new IabHelper(activity, base64Key);

		mHelper.enableDebugLogging(true);

		Log.d(TAG, "Starting setup.");

		// Setup completes asynchronously, so pay and loadAppShop may run before it finishes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d(TAG, "Problem setting up in-app billing: " + result);
					return;
				}

				// loadAppShop checks this flag, so shop queries made before setup succeeds are
				// dropped rather than queued.
				isInitGooglePay_ = true;

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) {
					Log.d(TAG, "mHelper == null");
					return;
				}
				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				Log.d(TAG, "Setup successful. Querying inventory.");

				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});

		// Builds the Games client without connecting it; connection happens only through
		// LoginGameCenter.
		initGoogleGameService();

		checkPlayServices(activity);
	}

	/**
	 * True only when Play services reports SUCCESS; any other status, such as a missing or
	 * outdated install, yields false.
	 */
	private boolean checkPlayServices(Context context) {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
		return resultCode == ConnectionResult.SUCCESS;
	}

	/**
	 * 初始化谷歌登录游戏服务器
	 */
	private void initGoogleGameService() {
		// Create the Google Api Client with access to Games
		mGoogleApiClient = new GoogleApiClient.Builder(contextActivity).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
	}

	@Override
	public void onStart(BenjieUnityPlayerActivity activity) {
		super.onStart(activity);
	}

	@Override
	public void onPause(BenjieUnityPlayerActivity activity) {
		super.onPause(activity);
	}

	@Override
	public void onResume(BenjieUnityPlayerActivity activity) {
		super.onResume(activity);
	}

	@Override
	public void onStop(BenjieUnityPlayerActivity activity) {
		super.onStop(activity);
	}

	@Override
	public void onDestroy(BenjieUnityPlayerActivity activity) {
		super.onDestroy(activity);

		Log.d(TAG, "Destroying helper.");
		// Nulling mHelper is what the listeners' null checks detect, so billing callbacks that
		// arrive after destroy return early.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 响应码
		Log.d(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
		// Only the purchase flow uses RC_REQUEST; the helper handles its result and then calls
		// mPurchaseFinishedListener.
		if (RC_REQUEST == requestCode) {
			// Pass on the activity result to the helper for handling
			if (mHelper == null) {
				return;
			} else if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}

		// After the user resolves a connection problem started in onConnectionFailed, RESULT_OK
		// retries with a plain connect that keeps the current client.
		if (GAME_SERVICE_REQUEST == requestCode && resultCode == Activity.RESULT_OK) {
			LoginGameCenter(GAME_CENTER_LOGIN_CONNECT);
		}

		// A cancelled or failed resolution is reported to Unity only if the user asked to log in.
		if (GAME_SERVICE_REQUEST == requestCode && resultCode != Activity.RESULT_OK && isLoginGameCenter_) {
			gameCenterloginFailCallback();
			isLoginGameCenter_ = false;
		}

		// 注销游戏并断开连接（结果码10001：需要重新连接）
		if ((GAME_SERVICE_ACHIEVEMENTS_REQUEST == requestCode || GAME_SERVICE_LEADERBOARD_REQUEST == requestCode)
				&& resultCode == 10001) {
			// Here 10001 is a result code from the Games screens, unrelated to RC_REQUEST, which
			// has the same value.
			signOutGameCenter();
		}
	}

	@Override
	public void stat(int logType, String content) {
		super.stat(logType, content);

		if (mGoogleApiClient == null)
			return;

		// content is a JSON string; a missing key or bad JSON throws and is only logged, so the
		// event is dropped.
		try {
			if (SystemConstant.GAME_CENTER_ACHIEVEMENT_UNLOCK == logType) {
				JSONObject dataJSON = parseJson(content);
				Games.Achievements.unlock(mGoogleApiClient, dataJSON.getString("achievementId"));
			} else if (SystemConstant.GAME_CENTER_LEADERBOARD_SUBMIT_SCORE == logType) {
				JSONObject dataJSON = parseJson(content);
				// The score is read as a long, so a fractional JSON value is truncated.
				Games.Leaderboards.submitScore(mGoogleApiClient, dataJSON.getString("leaderboardId"),
						dataJSON.getLong("score"));
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}

	@Override
	public void pay(String orderId, String itemId) {

		if (mHelper != null) {
			Log.d(TAG, "OrderId: " + orderId + " ItemId: " + itemId);
			// orderId travels as the developer payload and comes back in the consume callback; the
			// flow's result arrives in onActivityResult with RC_REQUEST.
			mHelper.launchPurchaseFlow(contextActivity, itemId, RC_REQUEST, mPurchaseFinishedListener, orderId);
		}
	}

	@Override
	public void payConfirm(String orderId, String itemId, double price, String extra) {
		// Logs only; subclasses add revenue tracking after calling this.
		Log.d(TAG, "PayConfirm: orderId=" + orderId + " ItemId=" + itemId + " Price=" + price + " extra=" + extra);
	}

	@Override
	public void loadAppShop(String msg) {
		Log.d(TAG, "LoadAppShop: " + msg + "isInitGooglePay_ " + isInitGooglePay_);

		// msg must be a JSON array of SKU strings, e.g. ["gem_10","gem_50"] queries details for
		// those two SKUs. Invalid JSON is logged and no query is made.
		if (mHelper != null && isInitGooglePay_) {
			try {
				List<String> list = new ArrayList<String>();
				JSONArray msgArray = new JSONArray(msg);
				for (int i = 0; i < msgArray.length(); i++) {
					list.add(msgArray.getString(i));
				}

				// The true flag also fetches SKU details for the listed items, which the inventory
				// listener turns into the price map sent to Unity.
				mHelper.queryInventoryAsync(true, list, mGotInventoryListener);
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}

		}

	}

	@Override
	public void login() {
		super.login();

		// Only the game-center type acts here; other login types are left to subclasses.
		switch (sdkType) {
		case SystemConstant.SDK_TYPE_GAME_CENTER:
			isLoginGameCenter_ = true;
			LoginGameCenter(GAME_CENTER_LOGIN_ACCOUNT);
			break;

		default:
			break;
		}
	}

	// 登录游戏中心
	protected void LoginGameCenter(int code) {
		// With no client, a login the user asked for fails at once instead of waiting for a
		// connection.
		if (mGoogleApiClient == null) {
			if (isLoginGameCenter_) {
				gameCenterloginFailCallback();
				isLoginGameCenter_ = false;
			}
			return;
		}

		try {
			if (code == GAME_CENTER_LOGIN_CONNECT) {
				mGoogleApiClient.connect();
				return;
			} else if (code == GAME_CENTER_LOGIN_RECONNECT || code == GAME_CENTER_LOGIN_ACCOUNT) {
				Log.i(TAG, "[LoginGameCenter] Login reconnect!!!!!");
				initGoogleGameService();
				mGoogleApiClient.connect();
				changeGameCenterSignOutState(false);
			} else if (code == GAME_CENTER_LOGIN_SIGN_OUT) {
				signOutGameCenter();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (isLoginGameCenter_) {
				gameCenterloginFailCallback();
				isLoginGameCenter_ = false;
			}
		}
	}

	// 注销游戏中心
	protected void signOutGameCenter() {
		if (mGoogleApiClient == null)
			return;

		try {
			// 注销游戏中心
			signOutGameCenterCallback();

			if (mGoogleApiClient.isConnected()) {
				Games.signOut(mGoogleApiClient);
				mGoogleApiClient.disconnect();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 注销游戏中心回调
	protected void signOutGameCenterCallback() {
		// 游戏中心登陆状态改变
		changeGameCenterLoginState(false);
		// 游戏中心注销状态改变
		changeGameCenterSignOutState(true);
	}

	// 游戏中心登陆状态改变
	private void changeGameCenterLoginState(boolean state) {
		// Both values are sent as strings: type "100" and state "1" for true or "0" for false.
		Map<String, Object> loginStateData = new HashMap<String, Object>();
		loginStateData.put("type", GAME_CENTER_LOGIN_STATE_TYPE + "");
		loginStateData.put("state", state ? "1" : "0");

		U3dSendResultCallback(loginStateData);
	}

	// 游戏中心注销状态改变
	private void changeGameCenterSignOutState(boolean state) {
		Map<String, Object> signOutStateData = new HashMap<String, Object>();
		signOutStateData.put("type", GAME_CENTER_SIGN_OUT_STATE_TYPE + "");
		signOutStateData.put("state", state ? "1" : "0");

		U3dSendResultCallback(signOutStateData);
	}

	@Override
	public void invokeSDKMethod(int sdkType, String content) {
		super.invokeSDKMethod(sdkType, content);

		if (mGoogleApiClient == null)
			return;

		try {
			// The achievements screen ignores content; the leaderboard screen needs a
			// leaderboardId key in the JSON.
			if (SystemConstant.GAME_CENTER_ACHIEVEMENTS == sdkType) {
				contextActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),
						GAME_SERVICE_ACHIEVEMENTS_REQUEST);
			} else if (SystemConstant.GAME_CENTER_LEADERBOARDS == sdkType) {
				JSONObject dataJSON = parseJson(content);
				contextActivity.startActivityForResult(
						Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, dataJSON.getString("leaderboardId")),
						GAME_SERVICE_LEADERBOARD_REQUEST);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "onConnected() called");

		// 游戏中心登陆状态改变
		changeGameCenterLoginState(true);
		Log.d(TAG, "isLoginGameCenter_－－－: " + isLoginGameCenter_);
		// A background connect, such as one after a resolution, only updates the login state; the
		// player id and name go to Unity only when a user login is pending.
		if (isLoginGameCenter_) {
			try {

				Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);
				U3dLoginSuccessCallback(p.getPlayerId(), p.getDisplayName());

			} catch (Exception e) {
				Log.e(TAG, "ERROR:", e);
				gameCenterloginFailCallback();
			}
			isLoginGameCenter_ = false;
		}
	}

	/**
	 * 异常处理
	 * 
	 * @param result
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "onConnectionFailed() called, result: " + result);

		try {
			// 无法解决的错误: 按失败处理
			if (!result.hasResolution())
				throw new IntentSender.SendIntentException("no resolution: " + result);
			// Resolvable errors open the Play services UI, whose outcome arrives in
			// onActivityResult as GAME_SERVICE_REQUEST. Unresolvable ones are thrown into the same
			// catch so they share the failure path.
			result.startResolutionForResult(contextActivity, GAME_SERVICE_REQUEST);
		} catch (IntentSender.SendIntentException e) {
			Log.e(TAG, "ERROR:", e);
			if (isLoginGameCenter_) {
				gameCenterloginFailCallback();
				isLoginGameCenter_ = false;
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "onConnectionSuspended() called. Trying to reconnect. cause:" + cause);
		// Starts a plain reconnect, and a pending user login is reported as failed at once rather
		// than after the reconnect.
		LoginGameCenter(GAME_CENTER_LOGIN_CONNECT);
		if (isLoginGameCenter_) {
			gameCenterloginFailCallback();
			isLoginGameCenter_ = false;
		}
	}

	// 游戏中心登录失败回调
	protected void gameCenterloginFailCallback() {
		Log.d(TAG, "gameCenterloginFailCallback");
		Map<String, Object> map = new HashMap<String, Object>();
		// Sent only from failure paths, with state "1" and the current sdkType as accountType.
		map.put("state", "1");
		map.put("accountType", sdkType + "");

		U3dLoginCallabck(map);
	}
}
