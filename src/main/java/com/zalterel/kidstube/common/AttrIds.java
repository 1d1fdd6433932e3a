/*
 * Holds shared integer constants: two mode values, where MODE_EXTRA_ONE and MODE_ONE are both 1,
 * and two-element attribute arrays.
 */
package com.zalterel.kidstube.common;

public final class AttrIds {

    public static final int MODE_ZERO = 0;
    public static final int MODE_EXTRA_ONE = 1;
    public static final int MODE_ONE = 1;

    public static final int[] PRIMARY_ATTRS = new int[] {
            2130772219,
            2130772220
    };

    public static final int[] SECONDARY_ATTRS = new int[] {
            2130772217,
            2130772218
    };
}
