/*
 * Checks, through the logs each SDK writes, that payment confirmations and stat calls from Unity
 * are forwarded to TyrantDB and the app-events logger, and that bad input is logged instead of
 * forwarded. Each test starts the activity with a bound store, makes U3d calls, runs the main
 * looper so the queued work happens, then reads the tagged logs.
 */
package com.solberen.android;

import static com.solberen.android.UnityHost.logs;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.PlayStore;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private BenjieUnityPlayerActivity activity;

    @Before
    public void setUp() {
        activity = UnityHost.start(new PlayStore(RuntimeEnvironment.getApplication())).get();
    }

    /** 启动之后 TyrantDB 收到的调用 */
    private List<String> tyrantDb() {
        List<String> calls = logs("TyrantDB");
        return calls.subList(2, calls.size());
    }

    @Test
    public void payConfirmReachesTyrantDbAndAppEvents() {
        activity.U3dPayConfirm("o1", "gem1", 150.0, "{\"money\":100}");
        UnityHost.idle();
        // The 150.0 price reaches TyrantDB as 15000, a factor of 100, with currency IDR, and the
        // money field 100 from the JSON body follows it.
        assertEquals(singletonList("onChargeOnlySuccess o1 gem1 15000 IDR 100 "), tyrantDb());
        assertTrue(logs("AppEventsLogger").contains("logPurchase 150.0 IDR"));

        // A body without money is not forwarded: the TyrantDB list stays at one entry and the SDK
        // logs the failure instead.
        activity.U3dPayConfirm("o2", "gem1", 150.0, "{}");
        UnityHost.idle();
        assertEquals(1, tyrantDb().size());
        assertTrue(logs("IndonesiaPlatformSDK").contains("------------------payconfirmFail"));
    }

    @Test
    public void statReachesTyrantDb() {
        // Code 20001 sets user and server, but its roleLevel 3 gives no setLevel; only 20003 with
        // roleLevel 20 sets the level.
        activity.U3dStat(20001, "{\"serverId\":\"s1\",\"loginId\":\"u1\",\"roleName\":\"Ana\",\"roleLevel\":3}");
        activity.U3dStat(20003, "{\"serverId\":\"s1\",\"loginId\":\"u1\",\"roleName\":\"Ana\",\"roleLevel\":20}");
        // The missing roleLevel makes the JSON read throw; the exception text is logged and
        // nothing more is sent.
        activity.U3dStat(20003, "{\"serverId\":\"s1\",\"loginId\":\"u1\",\"roleName\":\"Ana\"}");
        UnityHost.idle();
        assertEquals(asList("setUser u1 TGTTypeRegistered TGTSexUnknown 0 Ana", "setServer s1", "setLevel 20"), tyrantDb());
        assertTrue(logs("IndonesiaPlatformSDK").contains("org.json.JSONException: No value for roleLevel"));
    }
}
