package com.google.android.gms.common.api;

/**
 * Google API 描述的替身 (stand-in): 只有名字
 */
public class Api {

    private final String name;

    /**
     * Takes only a name; the real Api constructor also takes a client builder and a client key.
     */
    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
