package com.zalterel.kidstube.common;

import android.content.Context;

/**
 * Small display helpers.
 */
public class Utills {

    /** Converts a length in pixels to density-independent pixels for this device. */
    public static float dpFromPx(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
