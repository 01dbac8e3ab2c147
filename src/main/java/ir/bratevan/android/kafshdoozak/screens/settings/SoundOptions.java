/*
 * Draws a background image holding three ToggleButtons in a row and works out which one a tap
 * hits. load decodes the background, takes its size and loads each toggle; draw recomputes the
 * toggle positions every frame, placing each one after the previous one's right edge. onTap stores
 * the hit toggle in selected, which SettingScreen reads right afterwards to apply the setting.
 */
package ir.bratevan.android.kafshdoozak.screens.settings;

import android.graphics.Bitmap;

import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.TouchableView;

import java.util.ArrayList;
import java.util.List;

public class SoundOptions extends TouchableView implements Loadable {
    CacheKey backgroundImage;
    Bitmap background;
    private List<ToggleButton> toggles;
    private ToggleButton selected;

    public SoundOptions(CacheKey backgroundImage, ToggleButton musicToggle, ToggleButton sounddToggle, ToggleButton narationToggle) {
        this.backgroundImage = backgroundImage;
        toggles = new ArrayList<ToggleButton>();
        toggles.add(musicToggle);
        toggles.add(sounddToggle);
        toggles.add(narationToggle);
    }

    public ToggleButton getSelected() {
        return selected;
    }

    @Override
    public void load(Renderer scene) {
        if (background == null) {
            background = BitmapDecoder.decodeScaled(backgroundImage, scene);
            width = background.getWidth();
            height = background.getHeight();
            // Initial layout: the first toggle sits 66 units in from x and each later one 53 units
            // right of the previous one's left edge; draw replaces these positions.
            for(int i = 0; i < toggles.size(); i ++) {
                toggles.get(i).load(scene);
                toggles.get(i).setY(y + ScaleHelper.toPixels(4.0F));
                float valX =  i == 0 ? x + ScaleHelper.toPixels(66.0F) : toggles.get(i - 1).getX() + ScaleHelper.toPixels(53.0F);
                toggles.get(i).setX(valX);
            }
        }
    }

    @Override
    public void draw(Canvas2 canvas) {
        if (isVisible()) {

            canvas.drawBitmap(background, x, y);
            // The first toggle sits 62 units in, each later one 53 units after the previous
            // toggle's right edge, all 8 units below the top. For example, with x = 0 and toggles
            // 40 wide before scaling, they start at 62, 155 and 248.
            for(int i = 0; i < toggles.size(); i ++) {
                float valX = 0;
                if (i == 0) {
                    valX = x + ScaleHelper.toPixels(62.0F);
                } else {
                    valX = toggles.get(i - 1).getX() + toggles.get(i - 1).getWidth() + ScaleHelper.toPixels(53.0F);
                }
                toggles.get(i).setPosition(valX , y + ScaleHelper.toPixels(8.0F));
                toggles.get(i).draw(canvas);
            }
        }
    }

    @Override
    public void onTap(boolean isPressed, float pX, float pY) {
        super.onTap(isPressed, pX, pY);
        if (isPressed) {
            // selected is cleared on every press, so a tap between toggles leaves it null and
            // SettingScreen changes nothing; if toggles overlapped, the last one hit would be
            // kept.
            selected = null;
            for(ToggleButton bt : toggles) {
                if (bt.contains(pX,pY)) {
                    super.onTap(true, pX, pY);
                    bt.onTap(true, bt.getX(), bt.getY());
                    selected = bt;
                }
            }
        }
    }

    @Override
    public void recycle() {
        // Toggles are recycled only while the background is loaded, so their lifetime follows it.
        if (background != null) {
            background.recycle();
            background = null;
            for (ToggleButton b : toggles) {
                b.recycle();
            }
        }
    }

    @Override
    public boolean isRecycled() {
        // The recycled state depends on the background alone, which is also the guard that load
        // checks.
        return background == null;
    }
}
