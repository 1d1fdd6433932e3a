package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' {@code GoogleApiClient}: the app only declares fields of
 * this type and never makes one.
 */
public abstract class GoogleApiClient {
}
