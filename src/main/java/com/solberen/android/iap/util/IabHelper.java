/*
 * Drives Google Play in-app billing for inapp items through a bound service binder. startSetup
 * binds and reports whether billing is supported; launchPurchaseFlow, queryInventoryAsync and
 * consumeAsync then call the binder stored when the connection arrives. A purchase finishes only
 * when the host activity passes its onActivityResult to handleActivityResult, which matches the
 * request code saved at launch. Query and consume run their remote calls on the caller's thread
 * and post only the listener call to the main thread, and dispose unbinds and drops the pending
 * purchase listener.
 */
package com.solberen.android.iap.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 谷歌应用内结算 (API 3) 的客户端
 * 绑定 Google Play 的结算服务, 查询库存, 购买与消耗;
 * 每个购买 (新买的或已拥有的) 都用构造时给出的 base64 公钥验证签名 (SHA1withRSA)
 */
public class IabHelper {

	private static final String TAG = "IabHelper";

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	// 结算服务的响应码
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// IabHelper 的错误码
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	// 结算服务 Bundle 的键
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private boolean mDebugLog = false;
	private final Context mContext;
	// 验证购买签名的公钥 (base64)
	private final String mSignatureBase64;
	/**
	 * Bound to the main looper, so query and consume listeners run on the main thread whichever
	 * thread made the call.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until the connection arrives, and again after a disconnect or dispose.
	 * launchPurchaseFlow checks for null, while the query and consume paths call it directly and
	 * so need setup to have finished.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	// 进行中的购买
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * 绑定结算服务并检查是否支持 inapp 结算; 没有 Play 商店时回调失败
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					int response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
							: mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful."
							: "Error checking for billing v3 support.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				listener.onIabSetupFinished(result);
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Naming the package makes the intent explicit, which bindService requires on Android 5.0
		// and later, and limits the bind to the Play Store.
		serviceIntent.setPackage("com.android.vending");
		// When the bind is refused, the listener is called at once, before startSetup returns, and
		// the connection is cleared so that dispose will not unbind it.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		logDebug("Disposing.");
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * 打开购买界面, extraData 作为开发者负载
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		IabResult result;
		try {
			if (mService == null) {
				result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not set up.");
			} else {
				logDebug("Constructing buy intent for " + sku);
				Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
						ITEM_TYPE_INAPP, extraData);
				// Bundle.getInt gives 0 for a missing key, so a bundle without RESPONSE_CODE
				// counts as success; the same holds in queryPurchases and querySkuDetails.
				int response = buyIntentBundle.getInt(RESPONSE_CODE);
				if (response == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
					mRequestCode = requestCode;
					mPurchaseListener = listener;
					logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
					// The answer arrives in the activity's onActivityResult, which must forward it
					// to handleActivityResult before the listener is called.
					act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					return;
				}
				result = new IabResult(response, "Unable to buy item");
			}
		} catch (SendIntentException e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		logError(result.toString());
		// Failures are reported synchronously, on the caller's thread, with a null purchase.
		listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * 处理购买界面的结果; 不是购买的请求码时返回 false
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false lets the activity handle other request codes itself; it is also false
		// when no purchase is pending.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before calling out, so the listener may start another purchase and a duplicate
		// result returns false.
		mPurchaseListener = null;

		IabResult result;
		Purchase purchase = null;
		// A null Intent becomes -1002, and a missing RESPONSE_CODE extra defaults to OK. With
		// RESULT_OK and null data, the -1002 falls into the error branch, so the extras are only
		// read when data is not null.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// A non-OK response is passed on as is. A resultCode other than OK or CANCELED with
			// response 0 is reported as -1002.
			result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
					"Problem purchasing item.");
		} else {
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			logDebug("Purchase data: " + purchaseData + " signature: " + dataSignature);
			// Verification comes before parsing. A null data or signature string makes
			// verifyPurchase fail, so missing extras end as -1003.
			if (!verifyPurchase(purchaseData, dataSignature)) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
			} else {
				try {
					purchase = new Purchase(purchaseData, dataSignature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	/**
	 * 查询拥有的购买; querySkuDetails 为 true 时还查询 moreSkus 的详情. 结果在主线程回调
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// Created before the calls, so the listener gets whatever was added even when a later step
		// fails. For example, verified purchases can arrive with a -1003 result, or without
		// details when the details query fails.
		final Inventory inv = new Inventory();
		IabResult result;
		try {
			int response = queryPurchases(inv);
			// Details are only asked for when the purchase query fully succeeded, so a single bad
			// signature also skips them.
			if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
				response = querySkuDetails(inv, moreSkus);
			}
			result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful."
					: "Error refreshing inventory.");
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		final IabResult finalResult = result;
		// The service calls above have already blocked the calling thread; posting only moves the
		// callback, which runs on the main thread after this method returns.
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(finalResult, inv);
			}
		});
	}

	/**
	 * 消耗购买; 结果在主线程回调
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		IabResult result;
		try {
			logDebug("Consuming sku: " + purchase.getSku() + ", token: " + purchase.getToken());
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
			result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku "
					: "Error consuming sku ") + purchase.getSku());
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
		}
		final IabResult finalResult = result;
		mHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, finalResult);
			}
		});
	}

	private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
		// No continuation token is sent and none is read back, so only what this single call
		// returns is loaded.
		Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = ownedItems.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
		ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
		for (int i = 0; i < purchaseDataList.size(); ++i) {
			if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
				inv.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
			} else {
				logError("Purchase signature verification FAILED: " + purchaseDataList.get(i));
				// A bad signature drops that purchase but the loop goes on. For example, three
				// owned purchases with one bad signature give an inventory of two and a -1003
				// result.
				response = IABHELPER_VERIFICATION_FAILED;
			}
		}
		return response;
	}

	private int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
		if (moreSkus == null || moreSkus.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(moreSkus));
		Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
		int response = skuDetails.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		// A detail without productId throws JSONException. That ends the whole query as -1002,
		// with the details added so far still in the inventory.
		for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
			inv.addSkuDetails(new SkuDetails(json));
		}
		return response;
	}

	/**
	 * 用公钥验证购买数据的签名
	 */
	private boolean verifyPurchase(String signedData, String signature) {
		try {
			// The key is decoded again on each call, and a malformed key throws and counts as a
			// failed check.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// getBytes uses the platform charset, UTF-8 on Android, which must match the bytes the
			// store signed.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			logError("Signature verification failed: " + e);
			return false;
		}
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	private void logError(String msg) {
		Log.e(TAG, "In-app billing error: " + msg);
	}
}
