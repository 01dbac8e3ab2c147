package com.google.android.gms.common;

import java.nio.charset.StandardCharsets;

/**
 * Certificate data held by the tables (bb, bf, bg, ...): the bytes given at construction and the
 * bytes a() gives.
 */
abstract class b_2 {
    private final byte[] b;

    b_2(byte[] arr) {
        this.b = arr;
    }

    /**
     * The string's characters as bytes, one each (ISO-8859-1); nothing is decoded.
     */
    static byte[] a(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    abstract byte[] a();
}
