package com.google.android.gms.common;

final class ca {
    // Each entry overrides b() to supply its own byte data.
    static final b_2[] a = new b_2[]{new bd(b_2.a("")) {
        @Override
        protected byte[] b() {
            return b_2.a("");
        }
    }, new bd(b_2.a("")) {
        @Override
        protected byte[] b() {
            return b_2.a("");
        }
    }};
}
