package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' {@code NativeExpressAdView}. It serves no ad: every load tells
 * the listener, on the main looper, that it failed with {@link AdRequest#ERROR_CODE_NO_FILL}, and
 * the view stays empty.
 */
public class NativeExpressAdView extends FrameLayout {

    private AdListener adListener;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    /** Ignored: no ad is ever shown. */
    public void setAdSize(AdSize adSize) {
    }

    /** Ignored: no ad is ever requested. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final AdListener listener = adListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
