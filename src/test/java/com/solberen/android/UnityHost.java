/*
 * Plays Unity's part in Robolectric: starts the activity with a PlayStore bound as the billing
 * service, calls its U3d methods by name from a text command, plays the next screen the activity
 * opened and feeds its result back, and reads what the plugin sent to Unity from the "Unity" log
 * tag. The static helpers are shared by the other tests; run() is a test that only prints, driven
 * by the calls system property. Plugin work is queued on the main looper, so start, call and
 * answer each end by calling idle().
 */
package com.solberen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStore;
import com.facebook.FacebookActivity;
import com.google.android.gms.games.Games;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * 示例: 扮演 Unity 的角色
 * 在 Robolectric 中启动 BenjieUnityPlayerActivity (绑定 Play 商店的替身, 如同有 Play 商店的设备),
 * 像 Unity 那样调用 -Dcalls 中的 U3d 方法, 打印插件发给 Unity 的消息和它打开的每个界面
 *
 * mvn test -Dtest=UnityHost -Dcalls="U3dInitSDK 102; U3dLogin; U3dExit"
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    /**
     * 像有 Play 商店的设备那样绑定商店替身, 启动 Activity
     * @param store     Play 商店的替身
     */
    public static ActivityController<BenjieUnityPlayerActivity> start(PlayStore store) {
        // Action and package of the billing service bind; once registered below, a bindService
        // with this intent connects to the store.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
        // Resets the static answers of the Games and Facebook screens, so each start begins with a
        // cancelled sign-in, a cancelled login and a failed share.
        Games.signedInPlayer = null;
        FacebookActivity.user = null;
        FacebookActivity.shared = false;
        // setup() runs create, start and resume; idle() then runs the work they queued, such as
        // billing setup.
        ActivityController<BenjieUnityPlayerActivity> controller = Robolectric.buildActivity(BenjieUnityPlayerActivity.class).setup();
        idle();
        return controller;
    }

    /**
     * 执行主线程上排队的任务 (Unity 的调用和插件的回调)
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 像 Unity 那样调用一个 U3d 方法: 方法名, 然后参数 (最后一个参数取余下的全部)
     * @param call      例如 "U3dPayConfirm o1 gem1 1.5 {"money": 100}"
     */
    public static Object call(BenjieUnityPlayerActivity activity, String call) throws Exception {
        String name = call.trim().split("\\s+", 2)[0];
        // Takes the first public method with that name in getMethods() order, which Java does not
        // fix, so overloads are not told apart.
        for (Method method : BenjieUnityPlayerActivity.class.getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            // Splits into at most one word per parameter plus the name, so the last argument keeps
            // its spaces: with four parameters, "U3dPayConfirm o1 gem1 1.5 {"money": 100}" gives
            // o1, gem1, 1.5 and {"money": 100}.
            String[] words = call.trim().split("\\s+", types.length + 1);
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // A missing word becomes "", which a String parameter receives as is but which
                // throws NumberFormatException for an int or double parameter.
                String word = i + 1 < words.length ? words[i + 1] : "";
                // Only int and double are converted; any other parameter gets the text unchanged.
                args[i] = types[i] == int.class ? Integer.valueOf(word)
                        : types[i] == double.class ? Double.valueOf(word) : word;
            }
            Object result = method.invoke(activity, args);
            idle();
            return result;
        }
        throw new IllegalArgumentException("no such call: " + name);
    }

    /**
     * 宿主打开插件启动的下一个界面 (替身的界面), 把它的回答交给 Activity
     * @return  界面的请求码
     */
    public static int answer(BenjieUnityPlayerActivity activity) throws Exception {
        // Takes and removes the next started intent; with none, intent is null and the class
        // lookup below throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        // Screens opened with startActivityForResult carry their request code; otherwise the code
        // comes from the last startIntentSenderForResult call.
        int requestCode = forResult != null ? forResult.requestCode : shadowOf(activity).getLastIntentSenderRequest().requestCode;
        // The screen is built from the class named in the intent and fully set up, so one that
        // sets its result in onCreate has answered by now.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        shadowOf(activity).callOnActivityResult(requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        return requestCode;
    }

    /**
     * 插件发给 Unity 的某个方法的全部消息内容 (JSON 按键排序)
     */
    public static List<String> sent(String method) throws JSONException {
        List<String> bodies = new ArrayList<String>();
        // The trailing space keeps "kLogin" from matching "kLoginNotification".
        String prefix = "BenjieObject " + method + " ";
        for (String message : logs("Unity")) {
            if (message.startsWith(prefix)) {
                bodies.add(sorted(message.substring(prefix.length())));
            }
        }
        return bodies;
    }

    /**
     * JSON 对象按键排序后的文本; 空内容不变
     */
    public static String sorted(String json) throws JSONException {
        // Empty bodies stay "" so tests can compare them; any other text that is not a JSON object
        // makes the parse below throw.
        if (json.isEmpty()) {
            return json;
        }
        JSONObject object = new JSONObject(json);
        Map<String, Object> map = new TreeMap<String, Object>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.get(key));
        }
        // TreeMap.toString gives map form rather than JSON, e.g. {"cmd":10001} becomes
        // {cmd=10001}; tests pass both sides through this method.
        return map.toString();
    }

    /**
     * 某个 tag 的日志
     */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void run() throws Exception {
        PlayStore store = new PlayStore(RuntimeEnvironment.getApplication());
        store.sell("gem1", "Rp 15.000");
        store.sell("gem2", "Rp 75.000");
        BenjieUnityPlayerActivity activity = start(store).get();
        // logs("Unity") returns every message since start, so this index marks the ones already
        // printed.
        int printed = 0;
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.trim().isEmpty()) {
                continue;
            }
            System.out.println("Unity -> " + call.trim());
            Object result = call(activity, call);
            if (result != null) {
                System.out.println("  returns " + result);
            }
            List<String> messages = logs("Unity");
            for (; printed < messages.size(); printed++) {
                System.out.println("  Unity <- " + messages.get(printed));
            }
            Intent screen;
            // Drains and prints every started screen; none is answered, so their results never
            // reach the activity.
            while ((screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("  screen: " + screen.toUri(0));
            }
        }
    }
}
