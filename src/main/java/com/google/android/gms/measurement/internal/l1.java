/*
 * Stateless singleton, reachable only through field a, whose zza returns the result of hd.c().
 */
package com.google.android.gms.measurement.internal;

import b.b.a.b.e.d.hd;

final class l1 implements b3 {
    static final b3 a = new l1();

    private l1() {
    }

    @Override
    public final Object zza() {
        return hd.c();
    }
}
