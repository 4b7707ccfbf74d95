package com.facebook;

/**
 * Facebook 回调的替身 (stand-in)
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
