package com.google.android.gms.measurement.internal;

/**
 * Stand-in for Google Play services' measurement flags (minified names), as l1 reads them.
 */
final class f3 {
    static final d3<Long> b_4 = new d3<>();
}
