/*
 * Holds the terms lines as items whose y values come from the list's own y, the line index, the
 * text size and padding. The owner moves the list's y and then calls layoutItems to recompute
 * every item's y. draw paints only the items strictly inside the visible band, all at the shared
 * textX with the given paint.
 */
package ir.bratevan.android.kafshdoozak.util.terms;

import android.graphics.Paint;

import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.DashedBorder;

import java.util.ArrayList;
import java.util.List;

public class TermsTextList extends DashedBorder {

    private float visibleTop;
    private float visibleBottom;
    private float padding = ScaleHelper.toPixels(5);
    private float itemSpacing = ScaleHelper.toPixels(25);
    private float textX;
    private Paint paint;
    private List<TermsItem> items;
    private String[] lines;
    protected TermsTextList(
            float x,
            float y,
            float width,
            String[] lines,
            Paint paint,
            float textX,
            float visibleTop,
            float visibleBottom) {
        // Height starts at 0 and is replaced by computeHeight once lines and paint are set.
        super(x, y, width, 0, true);
        this.textX = textX;
        this.visibleTop = visibleTop;
        this.visibleBottom = visibleBottom;
        this.paint = paint;
        this.lines = lines;

        // Must follow the assignments above, since it reads lines and paint.
        computeHeight();
        items = new ArrayList<>();
        buildItems();
    }

    private float getItemY(int index) {
        // With spacing 25, padding 5, text size 22 and list y 100, index 0 gives 125 and index 2
        // gives 25+100+10+44 = 179.
        return itemSpacing + getY() + (padding * index) + ((index) * paint.getTextSize());
    }

    private void drawVisibleItems(Canvas2 canvas) {
        for (int ii = 0; ii < items.size(); ii++) {
            TermsItem item = items.get(ii);
            // Strict bounds: an item exactly on visibleTop or visibleBottom is skipped.
            if (item.getY() > visibleTop && item.getY() < visibleBottom) {
                canvas.drawText(item.getText(), textX, item.getY(), paint);
            }
        }
    }

    private void buildItems() {
        for (int ii = 0; ii < lines.length; ii++) {
            TermsItem item = new TermsItem(this, lines[ii], getItemY(ii));
            items.add(item);
        }
    }

    private void computeHeight() {
        // Height is lines times (padding plus text size): 10 lines at 5 and 22 give 270, without
        // the itemSpacing offset.
        height = (padding * lines.length) + (lines.length * paint.getTextSize());
    }

    /**
     * Called after the list's y changes so that each item follows it.
     */
    public void layoutItems() {
        for (int ii = 0; ii < items.size(); ii++) {
            items.get(ii).setY(getItemY(ii));
        }
    }

    @Override
    public void draw(Canvas2 canvas) {
        // draw terms text
        drawVisibleItems(canvas);
    }

    public float getVisibleBottom() {
        return visibleBottom;
    }

    public float getVisibleTop() {
        return visibleTop;
    }
}
