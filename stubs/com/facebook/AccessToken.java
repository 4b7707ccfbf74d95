package com.facebook;

/**
 * Facebook 访问令牌的替身 (stand-in): 只有登录用户的 id
 */
public class AccessToken {

    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
