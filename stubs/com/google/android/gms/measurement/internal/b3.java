package com.google.android.gms.measurement.internal;

/**
 * Stand-in for Google Play services' measurement flag supplier (minified name).
 */
interface b3 {
    Object zza();
}
