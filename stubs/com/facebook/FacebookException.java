package com.facebook;

/**
 * Facebook SDK 异常的替身 (stand-in)
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
