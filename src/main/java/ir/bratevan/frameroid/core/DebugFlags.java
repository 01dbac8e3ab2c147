/*
 * Holds one global, mutable switch, which is off by default.
 */
package ir.bratevan.frameroid.core;

public class DebugFlags {
    public static boolean enabled = false;

}
