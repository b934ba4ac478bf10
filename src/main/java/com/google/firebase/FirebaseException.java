package com.google.firebase;

import com.google.android.gms.common.internal.Preconditions;

public class FirebaseException extends Exception {
    @Deprecated
    protected FirebaseException() {
    }

    /**
     * The message goes through Preconditions.checkNotEmpty, together with the text for an empty
     * detail message, before it reaches Exception.
     */
    public FirebaseException(String str) {
        super(Preconditions.checkNotEmpty(str, "Detail message must not be empty"));
    }
}
