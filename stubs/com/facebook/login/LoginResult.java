package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Facebook 登录结果的替身 (stand-in)
 */
public class LoginResult {

    /**
     * The SDK's result also carries granted and denied permissions.
     */
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
