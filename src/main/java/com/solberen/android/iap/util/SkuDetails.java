/*
 * Parses one product's details. A missing productId throws JSONException, while a missing price
 * becomes an empty string.
 */
package com.solberen.android.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情 (商店返回的 sku 与价格)
 */
public class SkuDetails {

	private final String mSku;
	private final String mPrice;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mPrice = o.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
