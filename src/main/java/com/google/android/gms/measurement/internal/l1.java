package com.google.android.gms.measurement.internal;

import b.b.a.b.e.d.hd;

final class l1 implements b3 {
    /**
     * Shared singleton. The private constructor means callers go through a.
     */
    static final b3 a = new l1();

    private l1() {
    }

    @Override
    public final Object zza() {
        // Returns hd.c() directly, not a value read from flag.
        d3<Long> flag = f3.b_4;
        return hd.c();
    }
}
