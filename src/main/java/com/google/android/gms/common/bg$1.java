/*
 * Hands its constructor bytes to the superclass, and b() returns the bytes from b_2.a("").
 */
package com.google.android.gms.common;

final class bg$1 extends bd
{
    bg$1(byte[] bs) {
        super(bs);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
