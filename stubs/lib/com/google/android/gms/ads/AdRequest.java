package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' {@code AdRequest}: an empty request made by its Builder.
 */
public final class AdRequest {

    /** The error code for "no ad to serve". */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Builds an {@link AdRequest}. */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
