/*
 * Unlike Facebook's LoginManager, login opens FacebookActivity and ignores the permissions beyond
 * logging them, and logOut clears only the current profile, not the access token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

/**
 * Facebook 登录管理的替身 (stand-in, 不是 Facebook)
 * 打开登录界面, 把它的回答交给登录回调
 */
public class LoginManager {

    private static final String TAG = "FacebookLogin";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(CallbackManager.LOGIN_REQUEST, new CallbackManager.Callback() {
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onError(new FacebookException("login failed: " + resultCode));
                } else {
                    String id = data.getStringExtra("user_id");
                    Profile.setCurrentProfile(new Profile(id, data.getStringExtra("user_name")));
                    callback.onSuccess(new LoginResult(new AccessToken(id)));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i(TAG, "logIn " + permissions);
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                .setAction(FacebookActivity.ACTION_LOGIN), CallbackManager.LOGIN_REQUEST);
    }

    public void logOut() {
        Log.i(TAG, "logOut");
        Profile.setCurrentProfile(null);
    }
}
