package ir.bratevan.frameroid.app;

import ir.bratevan.frameroid.geometry.Geometry;

/**
 * The surface in pixels. The UI is laid out in a 1000x600 unit space scaled to fit it: density is
 * pixels per unit, and x, y are the margins left over on each side.
 */
class ScreenGeometry implements Geometry {
    static final float DESIGN_WIDTH = 1000;
    static final float DESIGN_HEIGHT = 600;

    private final float width;
    private final float height;
    private final double density;

    ScreenGeometry(float width, float height) {
        this.width = width;
        this.height = height;
        this.density = Math.min(width / DESIGN_WIDTH, height / DESIGN_HEIGHT);
    }

    @Override
    public float getX() {
        return (float) (width - DESIGN_WIDTH * density) / 2f;
    }

    @Override
    public float getY() {
        return (float) (height - DESIGN_HEIGHT * density) / 2f;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public double getDensity() {
        return density;
    }
}
