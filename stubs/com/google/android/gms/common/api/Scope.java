package com.google.android.gms.common.api;

/**
 * OAuth 权限范围的替身 (stand-in)
 */
public class Scope {

    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
