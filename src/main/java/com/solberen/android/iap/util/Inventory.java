/*
 * Holds the result of one inventory query: owned purchases keyed by token and product details
 * keyed by sku, both in insertion order. A repeated key replaces the earlier entry, and the
 * getters return new lists.
 */
package com.solberen.android.iap.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 库存: 拥有的购买和查询到的商品详情
 */
public class Inventory {

	private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}

	public List<SkuDetails> getAllDetails() {
		return new ArrayList<SkuDetails>(mSkuMap.values());
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getToken(), p);
	}

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}
}
