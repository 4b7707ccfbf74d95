package com.facebook;

/**
 * Facebook 用户资料的替身 (stand-in)
 */
public class Profile {

    /**
     * Kept only in memory, unlike the SDK, which also caches the current profile.
     */
    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
