/*
 * Read-only position, size and display density, the density as a double.
 */
package ir.bratevan.frameroid.geometry;

public interface Geometry {
    float getX();
    float getY();
    float getWidth();
    float getHeight();
    double getDensity();
}
