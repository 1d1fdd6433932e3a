package com.amazon.device.ads;

/**
 * Stand-in for Amazon Mobile Ads' {@code Ad}: what the listener callbacks name as their ad.
 */
public interface Ad {
}
