package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

/**
 * Facebook 回调管理的替身 (stand-in): 把界面的结果按请求码交给登记的回调
 */
public class CallbackManager {

    /** 登录和分享界面的请求码 */
    public static final int LOGIN_REQUEST = 64206;
    public static final int SHARE_REQUEST = 64207;

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final SparseArray<Callback> callbacks = new SparseArray<Callback>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
