package com.google.android.gms.common.internal;

/**
 * Stand-in for Google Play services' preconditions (minified name).
 */
public final class o {
    public static String a(String string, Object errorMessage) {
        if (string == null || string.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return string;
    }
}
