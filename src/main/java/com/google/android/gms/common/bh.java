/*
 * Holds a static array of two anonymous subclass instances, each constructed from converted bytes
 * and overriding b to return bytes from another conversion.
 */
package com.google.android.gms.common;

final class bh {
    static final b_2[] a = {
            new bd(b_2.a("")) {
                @Override
                protected byte[] b() {
                    return b_2.a("");
                }
            },
            new bd(b_2.a("")) {
                @Override
                protected byte[] b() {
                    return b_2.a("");
                }
            }
    };
}
