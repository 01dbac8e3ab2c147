/*
 * Holds process-wide scaling state taken from a Geometry's density. Converts between units and
 * pixels by multiplying or dividing by that density.
 */
package ir.bratevan.frameroid.core;

import ir.bratevan.frameroid.geometry.Geometry;

public final class ScaleHelper {
    private static double scale = 1;
    private static float offsetX = 0;
    private static float offsetY = 0;

    public static void updateFrom(Geometry g) {
        scale = g.getDensity();
        offsetX = g.getY();
        offsetY = g.getX();
    }

    public static float toPixels(float i) {
        return (float) (i * scale);
    }

    public static float toUnits(float i) {
        // The int cast truncates, so at scale 2, 7 pixels give 3 units rather than 3.5.
        return (int) (i / scale);
    }

}
