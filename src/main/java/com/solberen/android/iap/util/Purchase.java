/*
 * Parses one purchase record from the store's JSON and keeps the raw JSON and its signature
 * unchanged, since the signature covers those exact bytes. Missing fields become empty strings
 * through optString, so the constructor throws only when the text is not a JSON object.
 */
package com.solberen.android.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次应用内购买: 商店的购买数据和它的签名
 */
public class Purchase {

	private final String mOrderId;
	private final String mPackageName;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;
	private final String mOriginalJson;
	private final String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		mOrderId = o.optString("orderId");
		mPackageName = o.optString("packageName");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		// The token is the key Inventory stores purchases under and what consumeAsync sends to the
		// service.
		mToken = o.optString("purchaseToken");
		mSignature = signature;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
