/*
 * Base for a screen that lists stored animations in a scrolling slider, with shared buttons and
 * texts and two sub-screens that a ScreenNavigator switches between. init builds every widget and
 * registers it in one buttons map. HeaderScreen and PreviewScreen are given that same map. Clicks
 * on container widgets and on slider rows are routed through WidgetClickListener and
 * RowClickListener to abstract hooks that subclasses implement. onLoad decodes the frame bitmaps
 * and releaseResources recycles them. Each navigator transition recycles the preview item and
 * reloads it when the preview becomes current.
 */
package ir.bratevan.android.kafshdoozak.util.screen.cartoon;

import android.graphics.Paint;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationData;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationItem;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationItemRow;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationRepository;
import ir.bratevan.android.kafshdoozak.util.animation2.ItemBitmaps;
import ir.bratevan.android.kafshdoozak.util.screen.Screen;
import ir.bratevan.android.kafshdoozak.util.screen.ScreenNavigator;
import ir.bratevan.android.kafshdoozak.util.screen.ScreenTransitionListener;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.frameroid.engine.input.Activatable;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.DashedBorder;
import ir.bratevan.frameroid.sprite.DashedBorderBuilder;
import ir.bratevan.frameroid.sprite.ScrollableContainer;
import ir.bratevan.frameroid.sprite.Tooltip;
import ir.bratevan.frameroid.sprite.Widget;
import ir.bratevan.frameroid.widget.slider.BasicSlider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseCartoonScreen extends BaseScreen implements ScreenTransitionListener {
    private static final String TAG = BaseCartoonScreen.class.getName();
    protected BitmapSprite backButton;
    protected DashedBorder canceler;
    protected Tooltip confirmText;
    /**
     * Starting screen of the navigator, and the fallback when the preview item fails to load.
     */
    public Screen headerScreen;
    protected BitmapSprite headerImage;
    protected Tooltip headerText;
    protected ItemBitmaps cartoonFrame;
    /**
     * Holds the current sub-screen; draw delegates to it, and screen changes are reported to
     * onTransition.
     */
    public ScreenNavigator navigator;
    protected BitmapSprite noButton;
    protected BasicSlider<AnimationItemRow> slider;
    private Paint textPaint;
    private Paint whitePaint;
    protected PreviewScreen previewScreen;
    /**
     * Recycled on each transition unless it is null or already recycled, and loaded again when the
     * target is previewScreen.
     */
    protected AnimationItem previewItem;
    protected ItemBitmaps previewFrame;
    protected ScrollableContainer<Widget> container;
    /**
     * Shared widget registry; the same map object is handed to both sub-screens.
     */
    protected Map<ScreenButton, Widget> buttons;
    protected BitmapSprite yesButton;

    public BaseCartoonScreen(AppSession context) {
        super(context);
        init();
    }

    private void init() {
        loadPaints();
        this.container = new ScrollableContainer<>();
        this.container.addListener(new WidgetClickListener(this));
        this.buttons = new HashMap<>();
        this.backButton = WidgetFactory.createButton(CartoonResource.BACK.getName(), true, true, this.imageLoaders, this.context);
        this.yesButton = WidgetFactory.createButton(CartoonResource.YES.getName(), true, true, this.imageLoaders, this.context);
        this.noButton = WidgetFactory.createButton(CartoonResource.NO.getName(), true, true, this.imageLoaders, this.context);
        this.headerImage = WidgetFactory.createButton(CartoonResource.HEADER_IMAGE.getName(), true, true, this.imageLoaders, this.context);
        // The canceler is given scale 1000 by 600 at the origin and takes no clicks itself.
        this.canceler = new DashedBorderBuilder().setScale(1000.0f, 600.0f).setPosition(0.0f, 0.0f).setClickable(false).build();
        this.headerText = new Tooltip(0.0f, 0.0f, false, "", this.textPaint);
        this.confirmText = new Tooltip(0.0f, 0.0f, false, "", this.whitePaint);
        // Only yes, no, back and canceler join the container that reports to onWidgetDown and
        // onWidgetTap; the header image and both texts go only into the map.
        registerButton(this.yesButton, CancelerButton.YES, this.container);
        registerButton(this.noButton, CancelerButton.NO, this.container);
        registerButton(this.backButton, CancelerButton.BACK, this.container);
        registerButton(this.canceler, CancelerButton.CANCELER, this.container);
        registerButton(this.headerImage, CancelerButton.HEADER_IMAGE, null);
        registerButton(this.headerText, CancelerButton.HEADER_TEXT, null);
        registerButton(this.confirmText, CancelerButton.CONFIRM_TEXT, null);
        // The 0, 95, 1000 and 600 arguments are converted with ScaleHelper.toPixels, while the row
        // size comes from the AnimationItemRow constants.
        this.slider = new BasicSlider<>(0.0f, ScaleHelper.toPixels(95.0f), ScaleHelper.toPixels(1000.0f), ScaleHelper.toPixels(600.0f), AnimationItemRow.WIDTH, AnimationItemRow.HEIGHT, this.context.context, false, false, false);
        this.slider.setBackgroundColor(-1250068);
        this.slider.addTouchListener(new RowClickListener(this));
        this.cartoonFrame = new ItemBitmaps();
        this.previewFrame = new ItemBitmaps();
        // Must run after cartoonFrame exists, because every AnimationItem is built with that
        // shared frame; its background is only filled in later by onLoad.
        loadItemRows();
        this.imageLoaders.add(this.slider);
        this.drawables.add(this.container);
        this.drawables.add(this.slider);
        // Both sub-screens get this.buttons itself, so widgets registered after this point, for
        // example by subclasses, also show up in their lookups.
        this.headerScreen = new HeaderScreen(this.buttons);
        this.previewScreen = new PreviewScreen(this.buttons);
        this.navigator = new ScreenNavigator();
        this.navigator.setScreen(this.headerScreen);
        this.navigator.setListener(this);
        this.context.trackAppView(ActionLabel.SELECT_CARTOON);
    }

    // Fills the slider with rows of three items; a shorter last row holds the rest.
    private void loadItemRows() {
        List<AnimationData> animations = new AnimationRepository(this.context.context.getStorage()).listAnimations();
        // Example: 7 animations give rowCount 2 (indices 0 to 5) and ind 1, so a third row holds
        // only index 6; with 0 animations no row is added.
        int rowCount = animations.size() / 3;
        for (int r = 0; r < rowCount; r++) {
            AnimationItem[] items = new AnimationItem[3];
            for (int i = 0; i < 3; i++) {
                items[i] = new AnimationItem(animations.get((r * 3) + i), this.cartoonFrame);
            }
            this.slider.addItem(new AnimationItemRow(items));
        }
        int ind = animations.size() % 3;
        if (ind != 0) {
            AnimationItem[] items = new AnimationItem[ind];
            for (int i = 0; i < ind; i++) {
                items[i] = new AnimationItem(animations.get((rowCount * 3) + i), this.cartoonFrame);
            }
            this.slider.addItem(new AnimationItemRow(items));
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // The half extent is pushed into the slider every frame, so the slider follows any change
        // the context reports.
        this.slider.setHalfExtent(this.context.context.getHalfExtent());
        this.updateTimer.update();
    }

    protected abstract void onRowDown(AnimationItemRow animationItemRow, float f, float f2, int i);

    protected abstract void onRowTap(AnimationItemRow animationItemRow, boolean z, float f, float f2);

    @Override
    public void onTransition(Screen from, Screen to) {
        // The preview is recycled on every transition, so entering the preview always goes through
        // a fresh load below.
        if (!(this.previewItem == null || this.previewItem.isRecycled())) {
            this.previewItem.recycle();
        }
        if (to == this.previewScreen) {
            try {
                if (this.previewItem != null) {
                    this.previewItem.load(this.context.context);
                }
            } catch (Exception e) {
                Log.e(TAG, "error in init the Preview Image");
                // If loading throws, the navigator is sent back to the header screen instead of
                // showing an empty preview.
                this.navigator.setScreen(this.headerScreen);
            }
        }
    }

    @Override
    protected void draw(Canvas2 canvas) {
        // The slider goes first and the current sub-screen over it, so the translucent layer that
        // PreviewScreen draws also dims the slider; the update timer is drawn last.
        this.slider.draw(canvas);
        this.navigator.draw(canvas);
        this.updateTimer.draw(canvas);
    }

    protected abstract void onWidgetDown(Widget widget, float f, float f2, int i);

    /**
     * Replaces any widget already registered for the same type; with a null container the widget
     * can still be looked up but is added to no container.
     */
    protected void registerButton(Widget widget, ScreenButton type, Activatable<Widget> container) {
        this.buttons.put(type, widget);
        if (container != null) {
            container.add(widget);
        }
    }

    /**
     * Same as above, but passes pos to the container's indexed add.
     */
    protected void registerButton(Widget widget, ScreenButton cancelerButton, Activatable<Widget> container, int pos) {
        this.buttons.put(cancelerButton, widget);
        if (container != null) {
            container.add(pos, widget);
        }
    }

    protected abstract void onWidgetTap(Widget widget, boolean z, float f, float f2);

    @Override
    protected void releaseResources() {
        // Recycles the two frame backgrounds that onLoad sets; cartoonFrame is the frame shared by
        // every AnimationItem in the slider.
        this.cartoonFrame.background.recycle();
        this.previewFrame.background.recycle();
    }

    protected void loadPaints() {
        AppSession session = AppSession.getInstance();
        this.textPaint = session.fileStore.getBodyPaint();
        // The session's body paint is copied before it is changed, so the shared paint keeps its
        // own color and size.
        this.textPaint = new Paint(this.textPaint);
        this.textPaint.setColor(-4252114);
        this.textPaint.setTextSize(ScaleHelper.toPixels(45.0f));
        // Copied after the text size is set, so both paints share the scaled 45-unit size and
        // differ only in color.
        this.whitePaint = new Paint(this.textPaint);
        this.whitePaint.setColor(-1);
    }

    @Override
    protected void onLoad() {
        // If the first decode fails, the second is skipped; either failure is logged at info level
        // and leaves that background unset.
        try {
            this.cartoonFrame.background = BitmapDecoder.decodeScaled(this.context.itemDao.getArtwork(CartoonResource.CARTOON_FRAME.getName()), this.context.context);
            this.previewFrame.background = BitmapDecoder.decodeScaled(this.context.itemDao.getArtwork(CartoonResource.PREVIEW_FRAME.getName()), this.context.context);
        } catch (Exception e) {
            Log.i(TAG, "Could not init common image wrapper bitmaps", e);
        }
    }
}
