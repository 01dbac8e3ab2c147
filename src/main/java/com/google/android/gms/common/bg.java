/*
 * Holds a fixed array of two entries, a bg$1 and then a bg$2, each built from b_2.a("").
 */
package com.google.android.gms.common;

final class bg {
   static final b_2[] a = new b_2[]{
      new bg$1(b_2.a("")),
      new bg$2(b_2.a(""))
   };
}
