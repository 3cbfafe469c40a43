package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK, which is not served here: a failed load's
 * error. The stand-in ads never fail, so only a caller or a test makes one.
 */
public class AdError {

    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
