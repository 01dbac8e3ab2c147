/*
 * Shows the terms of service as a scrollable column of right-aligned black lines on a white
 * rectangle, framed by a window bitmap. The constructor builds a TermsTextList from a string array
 * resource. update passes pointer input to the list only while the first pointer is inside the
 * visible band, clamps the list's position and repositions every line. draw paints the white
 * rectangle, the text and then the window bitmap. load must run before a visible draw, because the
 * bitmap is decoded there; recycle releases it again.
 */
package ir.bratevan.android.kafshdoozak.util.terms;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.storage.Settings;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.ScrollableContainer;
import ir.bratevan.frameroid.sprite.TouchableView;
import ir.bratevan.frameroid.engine.input.ItemContainer;

public class TermsScreen extends TouchableView implements Loadable {

    /**
     * Computed once at class initialization from ScaleHelper.
     */
    public static final float WIDTH = ScaleHelper.toPixels(728f);
    public static final float TEXT_SIZE = ScaleHelper.toPixels(22f);
    private float contentTop;
    private AppSession context;
    private TermsTextList textList;
    /**
     * Both derive from x, not y: the first becomes the list's x and the second the x at which
     * right-aligned text is anchored.
     */
    private float scrollTopLimit, scrollBottomLimit;
    private Bitmap background;
    private Paint paint;
    private ScrollableContainer<ItemContainer> touchListeners;

    public TermsScreen(AppSession context, float x, float y) {
        this.context = context;
        this.x = x;
        this.y = y;
        initLayout(context);
    }

    private void initLayout(AppSession context) {
        // First line sits 55 scaled units below the window's top.
        contentTop = y + ScaleHelper.toPixels(55);
        scrollTopLimit = x + ScaleHelper.toPixels(195);
        scrollBottomLimit = x + ScaleHelper.toPixels(640);
        // Lines are drawn only while their y lies strictly inside this band, from 10 above
        // contentTop to 395 below it.
        float visibleTop = contentTop - ScaleHelper.toPixels(10);
        float visibleBottom = contentTop + ScaleHelper.toPixels(395);
        paint = context.fileStore.getBodyPaint();
        // A copy is styled so the shared body paint keeps its own color, size and alignment.
        paint = new Paint(paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TEXT_SIZE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.RIGHT);
        String[] termArray = context.context.getApplicationContext().getApplicationContext().
                getApplicationContext().getResources().getStringArray(R.array.terms_of_service);

        // Argument order matches the list constructor: x, y, width, lines, paint, textX, then the
        // visible band.
        textList = new TermsTextList(scrollTopLimit, contentTop, WIDTH, termArray, paint,
                scrollBottomLimit, visibleTop, visibleBottom);
        touchListeners = new ScrollableContainer<>();
        touchListeners.add(textList);


    }

    public void update() {

        Settings scrollCompensator = context.context.getSettings();

        // Input is handed to the container only while the first pointer's y is strictly inside the
        // visible band; other events are ignored.
        if (scrollCompensator.getPointerY(0) > textList.getVisibleTop()
                && scrollCompensator.getPointerY(0) < textList.getVisibleBottom()) {

            touchListeners.handleEvent(scrollCompensator);
        }
      /*
       * set text limits
       */

        textList.setX(scrollTopLimit);
        // The list's top may not move below contentTop, so the first line cannot be dragged lower
        // than its start.
        if (textList.getY() > contentTop) {
            textList.setY(contentTop);
        }
        // The lowest allowed top keeps the list's bottom at y plus 340 scaled units. With y 0, a
        // scale of 1 and height 600, yLimit is -260. This clamp runs last, so for a list shorter
        // than about 285 units yLimit exceeds contentTop and wins.
        float yLimit = getY() + ScaleHelper.toPixels(340) - textList.getHeight();
        if (textList.getY() < yLimit) {
            textList.setY(yLimit);
        }
        // Items store absolute positions, so they must be recomputed from the clamped list y or
        // the text would not follow scrolling.
        textList.layoutItems();
    }

    @Override
    public void draw(Canvas2 canvas) {
        if (visible) {
            // The white backing goes first so that the text and the window bitmap are painted over
            // it.
            canvas.drawRect(x + ScaleHelper.toPixels(20),
                    y + ScaleHelper.toPixels(53),
                    ScaleHelper.toPixels(732),
                    ScaleHelper.toPixels(305),
                    Color.WHITE);
            textList.draw(canvas);

            // Drawn last, on top of the text.
            canvas.drawBitmap(background, x, y);
        }
    }

    @Override
    public void load(Renderer renderer) {
        // Decodes only once, and takes the view's width and height from the bitmap.
        if (background == null) {
            background = BitmapDecoder.decodeScaled(context.itemDao.getArtwork(TermsButton.WINDOW.getText()), renderer);
            width = background.getWidth();
            height = background.getHeight();
        }
    }

    @Override
    public void recycle() {
        if (background != null) {
            background.recycle();
            background = null;
        }
    }

    @Override
    public boolean isRecycled() {
        // Also true before the first load.
        return background == null;
    }

    public ScrollableContainer<ItemContainer> getTouchListeners() {
        return touchListeners;
    }
}
