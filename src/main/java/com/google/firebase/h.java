package com.google.firebase;

import com.google.android.gms.common.internal.o;

public class h extends Exception {
    @Deprecated
    protected h() {
    }

    /**
     * The message goes through o.a, together with the text for an empty detail message, before it
     * reaches Exception.
     */
    public h(String str) {
        super(o.a(str, "Detail message must not be empty"));
    }
}
