package com.amazon.device.ads;

/**
 * Stand-in for Amazon Mobile Ads' {@code AdError}: why an ad failed to load.
 */
public class AdError {

    /** The kind of failure. */
    public enum ErrorCode {
        NO_FILL
    }

    private final ErrorCode code;
    private final String message;

    AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
