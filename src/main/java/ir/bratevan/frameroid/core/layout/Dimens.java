/*
 * Provides base layout sizes and converts sizes by a fixed factor of 20, so scaleUp(3) is 60 and
 * scaleDown(65) is 3.
 */
package ir.bratevan.frameroid.core.layout;

import ir.bratevan.frameroid.core.ScaleHelper;

public class Dimens {
    /**
     * Computed once, when Dimens is first used, with whatever scale ScaleHelper holds at that
     * moment; a later updateFrom does not change it.
     */
    public static float baseWidth = ScaleHelper.toPixels(779);
    public static float baseHeight = ScaleHelper.toPixels(27);

    private static int factor = 20;

    public static long scaleUp(long size) {
        return factor * size;
    }

    public static long scaleDown(long size) {
        return size / factor;
    }
}
