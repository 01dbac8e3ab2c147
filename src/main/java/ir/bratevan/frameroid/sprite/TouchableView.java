/*
 * Base for touchable widgets. Drag and draw do nothing, and a tap can optionally play a click
 * sound. Feedback is off by default. When it is on, only the pressed half of a tap plays
 * clickType, so a release stays silent.
 */
package ir.bratevan.frameroid.sprite;

import ir.bratevan.frameroid.engine.input.ItemContainer;
import ir.bratevan.frameroid.core.sound.Sound;
import ir.bratevan.frameroid.core.sound.SoundManager;
import ir.bratevan.frameroid.render.Canvas2;

public abstract class TouchableView extends Widget implements ItemContainer {

    protected Sound clickType = Sound.CLICK_DEFAULT;
    protected boolean feedbackEnabled = false;

    @Override
    public void onDrag(float x, float y){

    }

    @Override
    public void draw(Canvas2 canvas) {

    }

    @Override
    public void onTap(boolean pressed, float x, float y) {
        if (pressed && feedbackEnabled)
            SoundManager.getInstance().play(clickType);
    }

    public void setFeedbackEnabled(boolean feedbackEnabled) {
        this.feedbackEnabled = feedbackEnabled;
    }
}
