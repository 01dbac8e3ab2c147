/*
 * Groups what a running screen reaches through getters: its Lifecycle, settings, file storage,
 * drawing canvas and geometry.
 */
package ir.bratevan.frameroid.render;

import ir.bratevan.frameroid.geometry.Geometry;
import ir.bratevan.frameroid.storage.FileStorage;
import ir.bratevan.frameroid.storage.Settings;

public interface Renderer {
    void setLifecycle(Lifecycle lifecycle);

    Lifecycle getLifecycle();

    Settings getSettings();

    FileStorage getStorage();

    Canvas2 getCanvas();

    Geometry getGeometry();
}
