/*
 * Gives back a non-empty string unchanged.
 */
package com.google.android.gms.common.internal;

/**
 * Stand-in for Google Play services' preconditions.
 */
public final class Preconditions {
    public static String checkNotEmpty(String string, Object errorMessage) {
        if (string == null || string.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return string;
    }
}
