package com.amazon.device.ads;

/**
 * Stand-in for Amazon Mobile Ads' {@code AdRegistration}: the SDK-wide settings. Only the test
 * mode switch is used, and the stand-in serves no ad either way.
 */
public final class AdRegistration {

    private AdRegistration() {
    }

    public static void enableTesting(boolean enable) {
    }
}
