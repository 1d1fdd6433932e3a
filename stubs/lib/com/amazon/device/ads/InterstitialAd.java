package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Amazon Mobile Ads' {@code InterstitialAd}. It serves no ad: every load tells the
 * listener, on the main looper, that it failed for lack of fill, and there is never an ad to show.
 */
public class InterstitialAd implements Ad {

    private DefaultAdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    /** Starts a load (one that fails) and returns true. */
    public boolean loadAd() {
        final DefaultAdListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onAdFailedToLoad(InterstitialAd.this,
                            new AdError(AdError.ErrorCode.NO_FILL, "No ad to serve"));
                }
            }
        });
        return true;
    }

    /** Returns false: no ad is ever loaded, so none is shown. */
    public boolean showAd() {
        return false;
    }
}
