/*
 * Unlike Facebook's dialog, any result other than RESULT_OK reports a cancel, so onError is never
 * called.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Facebook 分享对话框的替身 (stand-in, 不是 Facebook)
 * 打开分享界面, 把它的回答交给分享回调
 */
public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(CallbackManager.SHARE_REQUEST, new CallbackManager.Callback() {
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareLinkContent content) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                .setAction(FacebookActivity.ACTION_SHARE).setData(content.getContentUrl()), CallbackManager.SHARE_REQUEST);
    }
}
