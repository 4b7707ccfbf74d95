/*
 * Tests the Play Games channel, init code 106. setUp calls U3dLogin, which opens the sign-in
 * screen with request code 20001; each test chooses the player that screen returns and then
 * answers it. Result notifications carry a type and a state and are compared in order; a
 * successful login reports the player, a failed one reports state 1 with the account type.
 */
package com.solberen.android;

import static com.solberen.android.UnityHost.sent;
import static com.solberen.android.UnityHost.sorted;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.vending.billing.PlayStore;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    private BenjieUnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = UnityHost.start(new PlayStore(RuntimeEnvironment.getApplication())).get();
        activity.U3dInitSDK(106);
        activity.U3dLogin();
        UnityHost.idle();
    }

    private void signIn() throws Exception {
        // signedInPlayer decides what the sign-in screen returns; null, the value start() sets,
        // gives a cancelled sign-in.
        Games.signedInPlayer = new Player("p1", "Budi");
        assertEquals(20001, UnityHost.answer(activity));
    }

    @Test
    public void loginOpensSignInAndReportsThePlayer() throws Exception {
        signIn();
        assertEquals(asList(sorted("{\"type\":\"101\",\"state\":\"0\"}"), sorted("{\"type\":\"100\",\"state\":\"1\"}")),
                sent("kResultNotification"));
        assertEquals(singletonList(sorted("{\"userId\":\"p1\",\"userName\":\"Budi\",\"accountType\":\"106\"}")),
                sent("kLoginNotification"));
    }

    @Test
    public void cancelledSignInReportsLoginFailure() throws Exception {
        // signedInPlayer is still null from start(), so the screen returns without a player.
        assertEquals(20001, UnityHost.answer(activity));
        assertEquals(singletonList(sorted("{\"state\":\"1\",\"accountType\":\"106\"}")), sent("kLoginNotification"));
    }

    @Test
    public void loginWithoutNetworkReportsLoginFailure() throws Exception {
        // With no active network, login fails at once, with no sign-in screen to answer.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.U3dLogin();
        UnityHost.idle();
        assertEquals(singletonList(sorted("{\"state\":\"1\",\"accountType\":\"106\"}")), sent("kLoginNotification"));
    }

    @Test
    public void signingOutInAchievementsOrLeaderboardsReportsSignedOut() throws Exception {
        signIn();
        // 23001 opens a screen answered with request code 20002; signing out inside it sends two
        // more result notifications.
        activity.U3dInvokeSDKMethod(23001, "");
        UnityHost.idle();
        Games.signedInPlayer = null;
        assertEquals(20002, UnityHost.answer(activity));
        List<String> results = sent("kResultNotification");
        assertEquals(asList(sorted("{\"type\":\"100\",\"state\":\"0\"}"), sorted("{\"type\":\"101\",\"state\":\"1\"}")),
                results.subList(2, results.size()));

        activity.U3dLogin();
        UnityHost.idle();
        signIn();
        // 23002 takes the leaderboard id in its JSON body and is answered with request code 20003;
        // signing out there again ends with type 101, state 1.
        activity.U3dInvokeSDKMethod(23002, "{\"leaderboardId\":\"lb1\"}");
        UnityHost.idle();
        Games.signedInPlayer = null;
        assertEquals(20003, UnityHost.answer(activity));
        results = sent("kResultNotification");
        assertEquals(sorted("{\"type\":\"101\",\"state\":\"1\"}"), results.get(results.size() - 1));
    }
}
