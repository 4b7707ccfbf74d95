/*
 * Unlike the Play Store, it answers in-process from an in-memory catalogue and owned list. The
 * purchase screen shows nothing and finishes at once, cancelling unless pay gave a key, and it
 * signs with that key rather than Google's.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 商店结算服务的替身 (stand-in, 不是真正的商店)
 * 只出售宿主列出的商品; 购买界面默认回答未付款, 只有测试自己调用 pay 时才付款,
 * 并用测试生成的私钥给购买数据签名; 消耗会移除已拥有的购买
 */
public class PlayStore extends IInAppBillingService.Stub {

    private static final String TAG = "PlayStore";

    /** 购买界面所属的商店 */
    private static PlayStore current;

    /** 出售的商品: sku -> 价格 */
    private final Map<String, String> products = new LinkedHashMap<String, String>();
    /** 已拥有的购买: token -> {购买数据, 签名} */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private final Context context;
    /** 测试的私钥; 为 null 时购买界面回答未付款 */
    private PrivateKey payKey;

    public PlayStore(Context context) {
        this.context = context;
        current = this;
    }

    /**
     * 上架商品 (宿主调用)
     */
    public void sell(String sku, String price) {
        products.put(sku, price);
    }

    /**
     * 只供测试调用: 之后的购买付款, 用测试生成的私钥签名
     */
    public void pay(PrivateKey key) {
        payKey = key;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) {
                // Details carry only productId, type and price, fewer fields than the real service
                // returns.
                details.add("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"" + products.get(sku) + "\"}");
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (!products.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", 4);
            return result;
        }
        Intent intent = new Intent(context, PurchaseScreen.class)
                .putExtra("packageName", packageName)
                .putExtra("productId", sku)
                .putExtra("developerPayload", developerPayload);
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    /**
     * 购买界面: 未付款时回答取消; 付款时回答签名的购买数据
     */
    public static class PurchaseScreen extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent answer = new Intent();
            if (current.payKey == null) {
                Log.i(TAG, "unpaid: " + getIntent().getStringExtra("productId"));
                setResult(RESULT_CANCELED, answer.putExtra("RESPONSE_CODE", 1));
            } else {
                try {
                    String token = UUID.randomUUID().toString();
                    JSONObject data = new JSONObject()
                            .put("orderId", "GPA." + token.substring(0, 8))
                            .put("packageName", getIntent().getStringExtra("packageName"))
                            .put("productId", getIntent().getStringExtra("productId"))
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", 0)
                            .put("developerPayload", getIntent().getStringExtra("developerPayload"))
                            .put("purchaseToken", token);
                    Signature signer = Signature.getInstance("SHA1withRSA");
                    signer.initSign(current.payKey);
                    signer.update(data.toString().getBytes());
                    String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
                    current.owned.put(token, new String[]{data.toString(), signature});
                    setResult(RESULT_OK, answer.putExtra("RESPONSE_CODE", 0)
                            .putExtra("INAPP_PURCHASE_DATA", data.toString())
                            .putExtra("INAPP_DATA_SIGNATURE", signature));
                } catch (JSONException | java.security.GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            }
            finish();
        }
    }
}
