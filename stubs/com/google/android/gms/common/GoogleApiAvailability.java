/*
 * Always reports SUCCESS, without checking the device.
 */
package com.google.android.gms.common;

import android.content.Context;

/**
 * Google Play 服务可用性检查的替身 (stand-in): 替身的 Play 服务总是可用
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
