package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Unity 引擎的替身 (stand-in, 不是 Unity 本身)
 * 游戏的视图; UnitySendMessage 把发给 Unity 的消息写到日志 (tag "Unity"), 即游戏收到的内容
 */
public class UnityPlayer extends FrameLayout {

    private static final String TAG = "Unity";

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * 发消息给 Unity 的 GameObject
     * @param gameObject    GameObject 名称
     * @param method        方法名
     * @param message       消息内容
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        // This only logs, unlike Unity, which delivers the call to the GameObject.
        Log.i(TAG, gameObject + " " + method + " " + message);
    }
}
