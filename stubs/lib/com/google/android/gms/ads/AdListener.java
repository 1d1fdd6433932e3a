package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' {@code AdListener}: told whether an ad loaded. Both callbacks
 * do nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
