/*
 * Subclass of bd whose b() gives the ISO-8859-1 bytes of a constant string.
 */
package com.google.android.gms.common;

final class c$1 extends bd
{
    c$1(byte[] bs) {
        super(bs);
    }

    @Override
    protected byte[] b() {
        return b_2.a("");
    }
}
