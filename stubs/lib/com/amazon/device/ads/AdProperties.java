package com.amazon.device.ads;

/**
 * Stand-in for Amazon Mobile Ads' {@code AdProperties}: the properties of a loaded ad. The
 * stand-in never loads one, so it never makes one.
 */
public class AdProperties {

    AdProperties() {
    }
}
