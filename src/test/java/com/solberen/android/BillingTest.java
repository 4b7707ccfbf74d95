/*
 * Tests the in-app billing path against a PlayStore object bound as the billing service: loading
 * prices, buying, verifying the signed purchase, consuming it and reporting it to Unity. setUp
 * gives the store one item for sale and makes an RSA key pair whose public half goes into the
 * app's meta-data under google_base64_key, the key the app checks signatures with, while store.pay
 * takes a private key. A purchase is reported only when it is paid and its signature matches;
 * owned() shows whether the store still holds it.
 */
package com.solberen.android;

import static com.solberen.android.UnityHost.sent;
import static com.solberen.android.UnityHost.sorted;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.Base64;

import com.android.vending.billing.PlayStore;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private Application app;
    private PlayStore store;
    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = new PlayStore(app);
        store.sell("gem1", "Rp 15.000");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        // 测试的公钥放到 GooglePlatformSDK 读取 google_base64_key 的地方
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("google_base64_key", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
    }

    /**
     * Asks the store, through billing API version 3 with no continuation token, for the package's
     * owned in-app items; 0 means every bought item was consumed.
     */
    private int owned() {
        return store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
    }

    @Test
    public void loadAppShopSendsThePricesTheStoreSells() throws Exception {
        BenjieUnityPlayerActivity activity = UnityHost.start(store).get();
        // gem9 is not for sale, so only gem1 and its price come back.
        activity.U3dLoadAppShop("[\"gem1\",\"gem9\"]");
        UnityHost.idle();
        assertEquals(singletonList(sorted("{\"gem1\":\"Rp 15.000\"}")), sent("kLoadAppShopNotification"));

        // A body that is not a JSON array sends no new notification, so the count stays at 1.
        activity.U3dLoadAppShop("gem1");
        UnityHost.idle();
        assertEquals(1, sent("kLoadAppShopNotification").size());
    }

    @Test
    public void unpaidPurchaseSendsNothing() throws Exception {
        BenjieUnityPlayerActivity activity = UnityHost.start(store).get();
        activity.U3dPay("o1", "gem1");
        UnityHost.idle();
        // Without store.pay the purchase screen returns unpaid; 10001 is the request code the
        // purchase flow used.
        assertEquals(10001, UnityHost.answer(activity));
        assertEquals(emptyList(), sent("kBenjiePaySuccessNotification"));
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndReported() throws Exception {
        BenjieUnityPlayerActivity activity = UnityHost.start(store).get();
        // Makes the next purchase succeed, signed with the private half of the key pair set up
        // above.
        store.pay(keys.getPrivate());
        activity.U3dPay("o1", "gem1");
        UnityHost.idle();
        UnityHost.answer(activity);

        List<String> paid = sent("kBenjiePaySuccessNotification");
        assertEquals(1, paid.size());
        // sent() rewrites the body as a key-sorted map, so the pattern lists keys alphabetically;
        // the order token and store order number vary per run.
        assertTrue(paid.get(0), paid.get(0).matches("\\{orderId=o1, orderToken=[-0-9a-f]+, packageName=com.solberen.android, "
                + "productId=gem1, storeOrderNo=GPA\\.[0-9a-f]+\\}"));
        assertEquals(0, owned());
    }

    @Test
    public void withoutThePlayStoreBillingFailsAndPayOpensNothing() throws Exception {
        // Built without UnityHost.start, so nothing answers the billing bind and billing setup
        // fails.
        BenjieUnityPlayerActivity activity = Robolectric.buildActivity(BenjieUnityPlayerActivity.class).setup().get();
        UnityHost.idle();
        activity.U3dLoadAppShop("[\"gem1\"]");
        activity.U3dPay("o1", "gem1");
        UnityHost.idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(emptyList(), sent("kLoadAppShopNotification"));
        // Both calls then fail with response 3, which IabHelper logs.
        assertTrue(UnityHost.logs("IabHelper").contains("In-app billing error: IabResult: Billing service is not set up. (response: 3)"));
    }

    @Test
    public void purchaseSignedWithAnotherKeyFails() throws Exception {
        BenjieUnityPlayerActivity activity = UnityHost.start(store).get();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // A fresh key pair that does not match the public key in the meta-data, so verification
        // fails and nothing is reported.
        store.pay(generator.generateKeyPair().getPrivate());
        activity.U3dPay("o1", "gem1");
        UnityHost.idle();
        UnityHost.answer(activity);
        assertEquals(emptyList(), sent("kBenjiePaySuccessNotification"));
    }

    @Test
    public void purchaseStillOwnedAtStartIsConsumedAndReported() throws Exception {
        ActivityController<BenjieUnityPlayerActivity> first = UnityHost.start(store);
        store.pay(keys.getPrivate());
        first.get().U3dPay("o1", "gem1");
        UnityHost.idle();
        // 商店收了款, 但游戏在收到回答之前被关闭
        Robolectric.buildActivity(PlayStore.PurchaseScreen.class, shadowOf(app).getNextStartedActivity()).setup();
        first.pause().stop().destroy();
        // The purchase is still owned and unreported after the first activity is gone.
        assertEquals(1, owned());
        assertEquals(emptyList(), sent("kBenjiePaySuccessNotification"));

        // The new activity finds the owned purchase while starting (start() idles the looper),
        // then reports and consumes it.
        UnityHost.start(store);
        assertEquals(1, sent("kBenjiePaySuccessNotification").size());
        assertTrue(sent("kBenjiePaySuccessNotification").get(0).startsWith("{orderId=o1,"));
        assertEquals(0, owned());
    }
}
