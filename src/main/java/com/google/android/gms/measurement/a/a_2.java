package com.google.android.gms.measurement.a;

import android.os.Bundle;

import b.b.a.b.e.d.w2;

import com.google.android.gms.measurement.internal.c6;

/**
 * Holds no state of its own and forwards every call to the wrapped w2.
 */
public class a_2 {
    private final w2 a;

    public a_2(w2 delegate) {
        this.a = delegate;
    }

    public void a(a_3 listener) {
        a.a(listener);
    }

    public void a(String category, String action, Bundle value) {
        a.a(category, action, value);
    }

    public final void a(boolean z) {
        this.a.a(z);
    }

    public interface a_3 extends c6 {
    }
}
