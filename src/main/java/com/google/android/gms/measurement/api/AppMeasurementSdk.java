/*
 * Wraps a delegate so that callers register listeners, log events and switch collection through
 * named methods. Each method maps onto one of the delegate's overloaded a methods and returns
 * nothing back from it.
 */
package com.google.android.gms.measurement.api;

import android.os.Bundle;

import b.b.a.b.e.d.w2;

import com.google.android.gms.measurement.internal.c6;

/**
 * Holds no state of its own and forwards every call to the wrapped w2.
 */
public class AppMeasurementSdk {
    private final w2 delegate;

    public AppMeasurementSdk(w2 delegate) {
        this.delegate = delegate;
    }

    public void registerOnMeasurementEventListener(OnEventListener listener) {
        delegate.a(listener);
    }

    public void logEvent(String category, String action, Bundle value) {
        delegate.a(category, action, value);
    }

    public final void setMeasurementEnabled(boolean enabled) {
        this.delegate.a(enabled);
    }

    /**
     * Declares no members of its own, so any implementation can be passed straight to the
     * delegate's a overload that takes a c6.
     */
    public interface OnEventListener extends c6 {
    }
}
