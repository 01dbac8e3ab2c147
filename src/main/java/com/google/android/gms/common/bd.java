/*
 * Supplies b_2 bytes lazily: a() calls the subclass hook b() on a cache miss and holds the result
 * only through a weak reference.
 */
package com.google.android.gms.common;

import java.lang.ref.WeakReference;

abstract class bd extends b_2 {
    /**
     * Shared sentinel whose referent is null, so a() never has to null-check the field itself.
     */
    private static final WeakReference<byte[]> b = new WeakReference<>(null);
    private WeakReference<byte[]> a = b;

    bd(byte[] arr) {
        super(arr);
    }

    @Override // com.google.android.gms.common.b_2
    byte[] a() {
        synchronized (this) {
            // Weakly cached; recomputed once the garbage collector has cleared it.
            byte[] b = this.a.get();
            if (b != null) {
                return b;
            }
            byte[] b2 = b();
            this.a = new WeakReference<>(b2);
            return b2;
        }
    }

    protected abstract byte[] b();
}
