package com.google.android.gms.measurement.internal;

/**
 * Stand-in for Google Play services' measurement flag (minified name) of value type V.
 */
final class d3<V> {
}
