/*
 * Builds two text Paint objects once in the constructor, both using a font asset loaded through
 * the given Context, and hands them out through getters. The title paint draws centred, opaque
 * black filled text at a scaled size of 45; the body paint draws right-aligned white text, filled
 * and stroked, at 32. The getters return the same instances each time, so a caller that changes
 * one alters it for every later user.
 */
package ir.bratevan.android.kafshdoozak.screen;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import ir.bratevan.frameroid.core.ScaleHelper;

public class TextPaints {

    private Paint titlePaint;
    private Paint bodyPaint;
    public TextPaints(Context context){
        initTitlePaint(context);
        initBodyPaint(context);
    }

    private void initTitlePaint(Context context){
        Typeface typefaceTitle = Typeface.createFromAsset(context.getAssets(), "fonts/b_koodak.ttf");
        titlePaint = new Paint();
        // Colour 0 is fully transparent black, and the setAlpha(255) call that follows turns it
        // into opaque black.
        titlePaint.setColor(0);
        titlePaint.setAlpha(255);
        titlePaint.setTextSize(ScaleHelper.toPixels(45.0F));
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        titlePaint.setAntiAlias(true);
        titlePaint.setTypeface(typefaceTitle);
    }

    private void initBodyPaint(Context context){
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/b_koodak.ttf");
        bodyPaint = new Paint();
        bodyPaint.setColor(0xFFFFFFFF);
        bodyPaint.setAlpha(255);
        bodyPaint.setTextSize(ScaleHelper.toPixels(32.0F));
        bodyPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bodyPaint.setTextAlign(Paint.Align.RIGHT);
        bodyPaint.setTypeface(Typeface.DEFAULT_BOLD);
        bodyPaint.setAntiAlias(true);
        bodyPaint.setTypeface(typeface);
    }

    public Paint getTitlePaint() {
        return titlePaint;
    }

    public Paint getBodyPaint() {
        return bodyPaint;
    }
}
