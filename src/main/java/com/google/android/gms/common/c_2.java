/*
 * Holds a static two-element array, one instance of each of two classes.
 */
package com.google.android.gms.common;

final class c_2 {
    static final b_2[] a = {
            new c$1(b_2.a("")),
            new c$2(b_2.a(""))
    };
}
