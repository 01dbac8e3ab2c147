/*
 * Pairs a LabelSprite for the box and text with a second BitmapSprite for the mark. The two share
 * a position, and every load, recycle and draw passes through to both.
 */
package ir.bratevan.android.kafshdoozak.util;

import android.graphics.Paint;

import ir.bratevan.android.kafshdoozak.entity.ArtworkCache;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.LabelSprite;

/**
 * A check box at x, y with its text ending just left of it. The check mark is drawn over the box
 * while checked.
 */
public class TextLabel extends LabelSprite {

    private final BitmapSprite checkMark;
    private boolean checked = false;

    public TextLabel(ArtworkCache artworks, String text, Paint paint, float x, float y) {
        super(artworks.getArtwork("export_checkbox_off"), text, paint);
        // The mark is a separate sprite, so it needs its own load and recycle calls, which the
        // overrides below make.
        checkMark = new BitmapSprite(artworks.getArtwork("export_checkbox_on"));
        setPosition(x, y);
        checkMark.setPosition(x, y);
        // The offset values go through ScaleHelper.toPixels before they are applied, so they are
        // not raw pixels.
        setTextOffset(-ScaleHelper.toPixels(10), ScaleHelper.toPixels(30));
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void load(Renderer renderer) {
        super.load(renderer);
        checkMark.load(renderer);
    }

    @Override
    public void recycle() {
        super.recycle();
        checkMark.recycle();
    }

    @Override
    public void draw(Canvas2 canvas) {
        super.draw(canvas);
        // If the mark's bitmap has been recycled, this draw skips it instead of drawing from a
        // freed bitmap.
        if (visible && checked && !checkMark.isRecycled())
            checkMark.draw(canvas);
    }
}
