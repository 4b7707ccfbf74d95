/*
 * Tests the Facebook channel, init code 102: login, logout and link sharing. The Facebook screen
 * answers from static fields that UnityHost.start resets to a cancelled login and a failed share,
 * so each test sets them before the call and lets answer() run the screen and deliver its result.
 */
package com.solberen.android;

import static com.solberen.android.UnityHost.sent;
import static com.solberen.android.UnityHost.sorted;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.vending.billing.PlayStore;
import com.facebook.FacebookActivity;
import com.facebook.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    private BenjieUnityPlayerActivity activity;

    @Before
    public void setUp() {
        activity = UnityHost.start(new PlayStore(RuntimeEnvironment.getApplication())).get();
        activity.U3dInitSDK(102);
    }

    @Test
    public void loginReportsTheUserAndLogoutLogsOut() throws Exception {
        // The screen will return this id and name, which come back in kLoginNotification with
        // account type 102.
        FacebookActivity.user = new String[]{"10001", "Siti"};
        activity.U3dLogin();
        UnityHost.idle();
        UnityHost.answer(activity);
        assertEquals(singletonList(sorted("{\"userId\":\"10001\",\"userName\":\"Siti\",\"accountType\":\"102\"}")),
                sent("kLoginNotification"));
        assertTrue(activity.U3dIsLogined());

        activity.U3dLogout();
        UnityHost.idle();
        assertFalse(activity.U3dIsLogined());
        // Logout also clears the current profile.
        assertNull(Profile.getCurrentProfile());
    }

    @Test
    public void cancelledLoginSendsAnEmptyBody() throws Exception {
        // user is still null, so the screen cancels; the body is empty and the user stays logged
        // out.
        activity.U3dLogin();
        UnityHost.idle();
        UnityHost.answer(activity);
        assertEquals(singletonList(""), sent("kLoginNotification"));
        assertFalse(activity.U3dIsLogined());
    }

    @Test
    public void shareSendsTheResultAndDropsContentWithoutALink() throws Exception {
        FacebookActivity.shared = true;
        // A JSON body with a link opens the share screen on that link; with shared true its
        // success sends cmd 10002.
        activity.U3dInvokeSDKMethod(240001, "{\"link\":\"https://example.com/g\"}");
        UnityHost.idle();
        assertEquals("https://example.com/g", shadowOf(activity).peekNextStartedActivityForResult().intent.getDataString());
        UnityHost.answer(activity);
        assertEquals(singletonList(sorted("{\"cmd\":10002}")), sent("kResultNotification"));

        // A body that is not JSON with a link starts no screen and sends nothing new; answer()
        // above already took the earlier share request, so null here means nothing new was
        // started.
        activity.U3dInvokeSDKMethod(240001, "oops");
        UnityHost.idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(singletonList(sorted("{\"cmd\":10002}")), sent("kResultNotification"));
    }
}
