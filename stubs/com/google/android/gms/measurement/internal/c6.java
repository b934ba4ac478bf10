package com.google.android.gms.measurement.internal;

/**
 * Stand-in for Google Play services' measurement event listener type (minified name).
 */
public interface c6 {
}
