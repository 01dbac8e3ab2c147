package ir.bratevan.android.kafshdoozak.util.recorder;

import ir.bratevan.android.kafshdoozak.entity.Resource;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.geometry.Geometry;

public class Stage {
    /**
     * Use the toAnimX and toAnimY methods to map the real coordinates to the anim coordinates
     */
    /**
     * The background, if any chosen
     */
    public Resource background;
    /**
     * The list of actors on the stage
     */
    public final AnimationActor[] actors = new AnimationActor[10];

    /**
     * Indices of the actors
     */
    public final int[] actorIndices = new int[10];



    private final float offsetX;

    private final float offsetY;

    public final float scaleX;

    public final float scaleY;

    public Stage(AppSession session){
        Geometry geometry = session.context.getGeometry();
        float height = geometry.getHeight() - 2 * ScaleHelper.toPixels(47);
        float width = geometry.getWidth() - 2 * ScaleHelper.toPixels(78);

        offsetX = ScaleHelper.toPixels(78);
        offsetY = ScaleHelper.toPixels(47);

        scaleX = session.context.getGeometry().getWidth() / width;
        scaleY = session.context.getGeometry().getHeight() / height;
    }

    /**
     * This function will transform VIEW's X coordinate to the STAGE's X coordinate
     * @param viewX the X coordinate in the VIEW
     * @return the X corrdinate in the STAGE's coorinate mapping
     */
    public float toAnimX(float viewX){
        // The offset is subtracted before scaling, so a point at offsetX maps to 0 and points left
        // of it become negative.
        return (viewX - offsetX) * scaleX;
    }
    /**
     * This function will transform VIEW's Y coordinate to the STAGE's Y coordinate
     * @param viewY the Y coordinate in the VIEW
     * @return the Y corrdinate in the STAGE's coorinate mapping
     */
    public float toAnimY(float viewY) {
        // Same mapping on Y: a point at offsetY maps to 0.
        return (viewY - offsetY) * scaleY;
    }
}
