/*
 * Drives the activity the way Unity would and checks its effects through Robolectric shadows and
 * logs: the channel SDK and crash handler chosen at start, the splash view, lifecycle forwarding,
 * billing disposal, logout, restart, exit confirmation and opening URLs. Each test gets a fresh
 * store in setUp and starts the activity only when it calls start(), so a test can prepare global
 * state first. U3d calls are queued to the main thread, so every check follows UnityHost.idle() or
 * UnityHost.answer().
 */
package com.solberen.android;

import static com.solberen.android.UnityHost.logs;
import static com.solberen.android.UnityHost.sent;
import static com.solberen.android.UnityHost.sorted;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;

import com.android.vending.billing.PlayStore;
import com.facebook.FacebookActivity;
import com.solberen.android.sdk.IndonesiaPlatformSDK;
import com.solberen.android.sdk.UnityPlatformDelegate;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BenjieUnityPlayerActivityTest {

    private PlayStore store;
    /**
     * Kept so a test can drive pause, stop and destroy after start.
     */
    private ActivityController<BenjieUnityPlayerActivity> controller;
    private BenjieUnityPlayerActivity activity;

    @Before
    public void setUp() {
        store = new PlayStore(RuntimeEnvironment.getApplication());
    }

    /**
     * Binds the store, starts and resumes the activity and runs queued work; anything the activity
     * should find at start must be set before this call.
     */
    private void start() {
        controller = UnityHost.start(store);
        activity = controller.get();
    }

    @Test
    public void startTakesTheChannelSdkFromTheManifestAndShowsTheSplash() {
        start();
        assertTrue(UnityPlatformDelegate.getSDK() instanceof IndonesiaPlatformSDK);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // At start the Unity player view holds just the splash image.
        assertEquals(1, activity.getUnityPlayer().getChildCount());
        assertTrue(activity.getUnityPlayer().getChildAt(0) instanceof ImageView);
        assertEquals(asList("init YOUR_TYRANTDB_APP_ID android  true", "onResume"), logs("TyrantDB"));

        // Command 55555 removes the splash; the removal runs only once the looper is idled.
        activity.U3dInvokeSDKMethod(55555, "");
        UnityHost.idle();
        assertEquals(0, activity.getUnityPlayer().getChildCount());
    }

    @Test
    public void crashIsSavedThenHandedToThePreviousHandler() throws Exception {
        final List<Throwable> handed = new ArrayList<Throwable>();
        // Installed before start() so the CrashHandler the activity sets up finds this one as the
        // previous handler and passes the crash on to it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {
                handed.add(ex);
            }
        });
        start();
        RuntimeException crash = new RuntimeException("boom");
        // Calls the current default handler, which is now the CrashHandler, directly instead of
        // throwing on a thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertEquals(singletonList(crash), handed);
        // The crash report is the single file in the app's files directory, and it holds the
        // exception's text.
        File[] saved = activity.getFilesDir().listFiles();
        assertEquals(1, saved.length);
        assertTrue(new String(Files.readAllBytes(saved[0].toPath())).contains("java.lang.RuntimeException: boom"));
    }

    @Test
    public void lifecycleReachesAppEventsTyrantDbAndDisposesBilling() {
        start();
        // Runs the rest of the lifecycle; destroy is expected to unbind the one billing service
        // connection.
        controller.pause().stop().destroy();
        assertEquals(asList("activateApp", "deactivateApp"), logs("AppEventsLogger"));
        assertEquals(asList("init YOUR_TYRANTDB_APP_ID android  true", "onResume", "onStop"), logs("TyrantDB"));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void invokeSdkMethodLogsOutAndRestarts() throws Exception {
        start();
        // Tells the Facebook login screen which user to return; 102 picks the Facebook channel and
        // answer() plays that screen and delivers its result.
        FacebookActivity.user = new String[]{"10001", "Siti"};
        activity.U3dInitSDK(102);
        activity.U3dLogin();
        UnityHost.idle();
        UnityHost.answer(activity);
        assertTrue(activity.U3dIsLogined());

        // 9999 logs out but does not send the exit message.
        activity.U3dInvokeSDKMethod(9999, "");
        UnityHost.idle();
        assertFalse(activity.U3dIsLogined());
        assertEquals(0, sent("kNdGameCenterExit").size());

        // 30001 schedules an alarm whose pending intent relaunches this activity, and sends the
        // exit message with an empty body.
        activity.U3dInvokeSDKMethod(30001, "");
        UnityHost.idle();
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(BenjieUnityPlayerActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(singletonList(""), sent("kNdGameCenterExit"));
    }

    @Test
    public void confirmExitAnswersOrAsks() throws Exception {
        start();
        // With 1 the activity answers at once with cmd 10001; with 0 it asks in a dialog and sends
        // the exit message only when the positive button is clicked.
        activity.U3dConfirmExit(1);
        UnityHost.idle();
        assertEquals(singletonList(sorted("{\"cmd\":10001}")), sent("kResultNotification"));

        activity.U3dConfirmExit(0);
        UnityHost.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage().toString());
        assertEquals(0, sent("kNdGameCenterExit").size());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UnityHost.idle();
        assertEquals(singletonList(""), sent("kNdGameCenterExit"));
    }

    @Test
    public void exitGoUrlAndRateApp() throws Exception {
        start();
        activity.U3dExit();
        activity.U3dGoURL("https://example.com/news");
        UnityHost.idle();
        assertEquals(singletonList(""), sent("kNdGameCenterExit"));
        // getNextStartedActivity removes the intent it returns, so the rate-app check below sees
        // only the intent started after this one.
        Intent url = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://example.com/news", url.getDataString());

        activity.U3dRateApp();
        UnityHost.idle();
        // The market search is for this app's package name.
        assertEquals("market://search?q=pname:com.solberen.android", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
