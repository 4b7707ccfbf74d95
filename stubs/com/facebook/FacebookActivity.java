package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Facebook 登录与分享界面的替身 (stand-in, 不是 Facebook)
 * 回答宿主给出的结果: 登录的用户 (id, 名字) 或取消; 分享成功或取消
 */
public class FacebookActivity extends Activity {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String ACTION_SHARE = "com.facebook.SHARE";

    /** 宿主给出的登录用户 {id, 名字}; null 表示取消 */
    public static String[] user;
    /** 宿主给出的分享结果 */
    public static boolean shared;

    /**
     * Unlike the SDK's, which shows Facebook's UI, this screen answers from the static fields and
     * finishes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ACTION_LOGIN.equals(getIntent().getAction())) {
            if (user == null) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK, new Intent().putExtra("user_id", user[0]).putExtra("user_name", user[1]));
            }
        } else {
            setResult(shared ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("post_id", "post-" + getIntent().getDataString()));
        }
        finish();
    }
}
