/*
 * Built like bg$1: it forwards its constructor bytes to super, and b() returns b_2.a("").
 */
package com.google.android.gms.common;

final class bg$2 extends bd
{
    bg$2(byte[] bs) {
        super(bs);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
