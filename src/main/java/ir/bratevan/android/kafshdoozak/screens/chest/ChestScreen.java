/*
 * Shows the pack chooser: a snapping wheel of pack cards, a background, and a button group with
 * back, coin and redeem. Each update drives a three-state animation. When the wheel stops, four
 * preview slots for the snapped card drop from above and bounce into place. When it moves again,
 * they rise off screen and are recycled, and the screen returns to waiting. Taps on a downloaded
 * card open its package screen, while button taps go through ChestListener. On load it refreshes
 * pending ids, saves seen pack names when the registered flag is set, and starts the looping
 * background music.
 */
package ir.bratevan.android.kafshdoozak.screens.chest;

import android.media.MediaPlayer;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.ArtworkCache;
import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.packages.PackageScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.engine.input.ItemContainer;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Lifecycle;
import ir.bratevan.frameroid.sprite.BitmapKey;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.ImageSprite;
import ir.bratevan.frameroid.sprite.ScrollableContainer;
import ir.bratevan.frameroid.widget.slider.SnappingSlider;
import ir.bratevan.frameroid.core.ScaleHelper;

import java.util.ArrayList;
import java.util.List;

public class ChestScreen extends BaseScreen implements ClickCallback<ChestCard> {

    private static final float wheelRadius = ScaleHelper.toPixels(135f);
    public static final float panelTop = ScaleHelper.toPixels(362f);
    public static final float panelBottom = ScaleHelper.toPixels(396f);
    private static final float areaWidth = ScaleHelper.toPixels(160f);
    private final static float slotWidth = ScaleHelper.toPixels(90f);
    private final static float slotHeight = ScaleHelper.toPixels(90f);
    private final static float slotSpacing = ScaleHelper.toPixels(10f);
    private static final String TAG = ChestScreen.class.getName();
    private final ArtworkCache chestStore;
    private final ChestBitmaps packAdapter;
    BitmapSprite backActor;
    BitmapSprite redeemActor;
    private BitmapSprite backgroundActor;
    private ScrollableContainer<ItemContainer> buttonGroup;
    /**
     * Preview slots for the snapped card; null in the INVISIBLE state, so draw and update both
     * check for null first.
     */
    private BitmapKey[] slotActors;
    private long[] slotStartTimes;
    /**
     * True while a slot is still falling at 50 pixels per update, false once it has reached the
     * drop line and bounces.
     */
    private boolean[] slotDone;
    private SnappingSlider<ChestCard> wheel;
    private SlideState state = SlideState.INVISIBLE;
    /**
     * Resting Y that centres a slot in the wheel's area; in layout units 160/2 - 90/2 = 35.
     */
    private float slotOffsetY = (areaWidth / 2f) - (slotHeight / 2f);
    List<Pack> packs = new ArrayList<Pack>();
    private boolean hasItems = false;

    public ChestScreen(AppSession context) {
        super(context);
        this.chestStore = context.itemDao;
        packAdapter = new ChestBitmaps(context);
        initActors();
    }


    private CacheKey getPartArtwork(ChestPart part) {
        return chestStore.getArtwork(part.getResourceName());
    }

    /**
     * Picks ImageSprite when image is true and a plain BitmapSprite otherwise, and registers the
     * sprite in imageLoaders so the base screen loads its bitmap.
     */
    private BitmapSprite createButton(ChestPart part, boolean feedbackEnabled,
                                      boolean image) {
        CacheKey drawable = context.itemDao.getArtwork(part
                .getResourceName());
        BitmapSprite actor;
        if (!image)
            actor = new BitmapSprite(drawable);
        else
            actor = new ImageSprite(drawable);
        actor.setFeedbackEnabled(feedbackEnabled);
        imageLoaders.add(actor);
        return actor;
    }

    private void setState(SlideState newState) {
        // The new state is stored before the switch, so if slot setup throws, the exception is
        // only logged and the state stays set.
        try {
            this.state = newState;
            switch (newState) {
                case GOING_DOWN:
                    ChestCard card = wheel.getSnappedItem();
                    hasItems = card.isDownloaded();
                    // A downloaded card must supply at least four images for get(i); otherwise
                    // each slot gets a 10 by 10 placeholder from the EMPTY artwork.
                    slotActors = new BitmapKey[4];
                    slotStartTimes = new long[slotActors.length];
                    slotDone = new boolean[slotActors.length];
                    for (int i = 0; i < slotActors.length; i++) {
                        BitmapKey actor;
                        if (card.isDownloaded())
                            actor = new BitmapKey(card.getCards().get(i),
                                    slotWidth, slotHeight);
                        else
                            actor = new BitmapKey(
                                    getPartArtwork(ChestPart.EMPTY),
                                    ScaleHelper.toPixels(10f),
                                    ScaleHelper.toPixels(10f));
                        // In layout units, left edges sit 100 apart around the wheel's item
                        // centre. For i = 0 that gives -180 - 15 = -195, and for i = 3 it gives 90
                        // + 15 = 105, so the row spans -195 to 195. Slot 0 starts at Y -180 and
                        // slot 3 at -450, so higher indexes arrive later.
                        actor.setPosition((i - 2) * slotWidth + slotSpacing * (i - 2 + 0.5f) + wheel.getItemCenter(), -2 * slotHeight - slotHeight * i);
                        actor.load(context.context);
                        slotActors[i] = actor;
                        slotStartTimes[i] = 0L;
                        slotDone[i] = true;
                    }
                    break;
                case INVISIBLE:
                    if (slotActors != null) {
                        BitmapKey[] oldActors = slotActors;
                        // The field is cleared before recycling so draw and update never reach a
                        // recycled bitmap.
                        slotActors = null;
                        for (int i = 0; i < oldActors.length; i++) {
                            if (oldActors[i] != null)
                                oldActors[i].recycle();
                        }
                    }
                    state = SlideState.INVISIBLE;
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not init sample actor image", e);
        }

    }

    /**
     * Wires the wheel's taps to this screen and the button group's taps to a ChestListener. It
     * queues images for loading and drawables for drawing, fills the wheel and records the screen
     * view.
     */
    private void initActors() {
        backgroundActor = createButton(ChestPart.BACKGROUND, false,
                false);
        backActor = createButton(ChestPart.BACK, true, true);
        redeemActor = createButton(ChestPart.REDEEM, true, true);
        wheel = new SnappingSlider<ChestCard>(0f, areaWidth,
                context.context.getGeometry().getWidth(), panelBottom, panelTop, panelBottom,
                context.context, false, true, wheelRadius, 3f, 20f, true);
        wheel.setBackgroundColor(0);
        wheel.addTouchListener(this);
        showCoinContainer();
        buttonGroup = new ScrollableContainer<>();
        buttonGroup.add(backActor);
        buttonGroup.add(getCoinContainer());
        buttonGroup.add(redeemActor);
        buttonGroup.addListener(new ChestListener(this));
        backActor.setPosition(ScaleHelper.toPixels(12f),
                ScaleHelper.toPixels(508f));
        redeemActor.setPosition(ScaleHelper.toPixels(883f),
                ScaleHelper.toPixels(484f));
        imageLoaders.add(backgroundActor);
        imageLoaders.add(wheel);
        drawables.add(buttonGroup);
        drawables.add(wheel);
        populatePacks();
        context.trackAppView(ActionLabel.CHEST);
    }


    /**
     * Plays only when the BACKGROUND_MUSIC setting is true, which is the default. The looping
     * player is created once and kept in the session; later calls resume it if it is not playing.
     * Failures are only logged.
     */
    private void playBackgroundMusic() {
        try {
            if (context.getSettings().getBoolean(PrefKey.BACKGROUND_MUSIC,
                    true)) {
                if (context.mediaPlayer == null) {
                    context.mediaPlayer = MediaPlayer.create(context.context.getApplicationContext(),
                            R.raw.back_music);
                    context.mediaPlayer.setLooping(true);
                    context.mediaPlayer.start();
                    context.soundEnabled = true;
                } else if (context.mediaPlayer.isPlaying() == false) {
                    context.mediaPlayer.start();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Problem in playing sound", e);
        }
    }

    // true unless this screen was opened from the pack details screen
    private boolean isNotFromPackDetails() {
        return getParent() == null || getParent() != context.registry.get(Screen.PACK_DETAILS);
    }

    /**
     * Logs the back event unless opened from pack details, switches to the LANPG screen from the
     * registry and resets the wheel's scroll.
     */
    final void goBack() {
        if (isNotFromPackDetails()) {
            context.trackEvent(ScreenLabel.CHEST, EventLabel.BACK, null, 0l);
        }
        Lifecycle parent = context.registry
                .get(Screen.LANPG);
        context.context.setLifecycle(parent);
        wheel.resetScroll();
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        wheel.update(context.context.getSettings());
        wheel.setHalfExtent(context.context.getHalfExtent());
        // INVISIBLE waits for the wheel to stop. GOING_DOWN animates the slots in and leaves as
        // soon as the wheel moves again. GOING_UP lifts the slots out and then returns to
        // INVISIBLE.
        switch (state) {
            case INVISIBLE:
                if (wheel.isStopped())
                    setState(SlideState.GOING_DOWN);
                break;
            case GOING_DOWN:
                if (slotActors != null) {
                    for (int i = 0; i < slotActors.length; i++) {
                        BitmapKey actor = slotActors[i];
                        if (actor != null) {
                            if (!slotDone[i]) {
                                // damped bounce around the resting position
                                float elapsed = System.currentTimeMillis() - slotStartTimes[i];
                                // The decay factor 300/(elapsed+300) is 1 at the start and 0.5
                                // after 300 ms. At elapsed 0 the cosine is 1, so y = slotHeight +
                                // slotOffsetY, which is 125 in layout units. The swing then
                                // shrinks toward slotOffsetY, while the 1000/(elapsed+1000) term
                                // slows the oscillation.
                                float duration = 300f / (elapsed + 300f);
                                actor.setY((float) (duration * (Math.cos(elapsed * (float) ((2f * Math.PI) / 250)
                                        * (1000f / (elapsed + 1000f))) * slotHeight) + slotOffsetY));
                            } else {
                                float location = actor.getY();
                                // The drop line is slotOffsetY + slotHeight/2, 80 in layout units;
                                // crossing it starts the bounce clock.
                                if (location >= (slotOffsetY + (slotHeight / 2f))) {
                                    slotDone[i] = false;
                                    slotStartTimes[i] = System.currentTimeMillis();

                                } else {
                                    actor.setY(location + 50);
                                }
                            }
                        }
                    }
                }
                if (!wheel.isStopped()) {
                    setState(SlideState.GOING_UP);
                }
                break;
            case GOING_UP:
                if (slotActors != null) {
                    for (int i = 0; i < slotActors.length; i++) {
                        if (slotActors[i] != null) {
                            // Slot i rises 8*(i+1) pixels per update, so slot 0 is the slowest.
                            // Its exit is what triggers INVISIBLE, which recycles every slot.
                            slotActors[i].setY(slotActors[i].getY()
                                    - (8 * (i + 1)));
                            if (i == 0 && slotActors[i].getY() < -2 * slotHeight) {
                                setState(SlideState.INVISIBLE);
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }


    @Override
    public void onPress(ChestCard card, float x,
                              float y, int pointer) {

    }

    @Override
    public void onTap(ChestCard card, boolean inside,
                              float x, float y) {

        if (inside && card.isDownloaded()) {
            PackageScreen dialog = new PackageScreen(this.context, card.getChestData());
            context.trackEvent(ScreenLabel.CHEST, EventLabel.SELECT, card.getChestData().getName(), 0l);
            // The package screen is registered, made the current lifecycle and linked both ways:
            // its parent is this screen, and this screen's parent becomes it.
            this.context.registerScreen(dialog);
            this.context.context.setLifecycle(dialog);
            dialog.setParent(this);
            setParent(dialog);
        }
    }

    @Override
    protected void draw(Canvas2 canvas) {
        backgroundActor.draw(canvas);
        wheel.draw(canvas);
        buttonGroup.draw(canvas);
        // Slots for a card that is not downloaded are skipped. Slots are drawn last, so they sit
        // above the wheel and buttons.
        if (slotActors != null && hasItems) {
            for (int i = 0; i < slotActors.length; i++) {
                if (slotActors[i] != null)
                    slotActors[i].draw(canvas);
            }
        }
    }

    @Override
    protected void releaseResources() {
        getCoinContainer().recycle();
        packAdapter.recycle();
        // Going to INVISIBLE recycles the live preview slots and clears the field.
        if (slotActors != null)
            setState(SlideState.INVISIBLE);
    }

    @Override
    public Screen getScreenType() {
        return Screen.CHEST;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Replaces packs with the session's sorted list and appends a card per pack to the wheel. A
     * pack whose name is among the pending ids gets false for the card's fourth argument.
     */
    public void populatePacks() {
        packs = context.getSortedItems();
        for (Pack pack : packs) {
            ChestCard card = new ChestCard(pack, packAdapter, context,
                    !context.getPendingIds().contains(pack.getName()),
                    false);
            wheel.addItem(card);
        }
    }

    @Override
    protected void onLoad() {
        showCoinContainer();
        packAdapter.loadImages(context.context);
        try {
            context.refreshPending();
        } catch (Exception e) {
            Log.e(TAG, "problem in connecting to bazzar in App billing");
        }
        // Runs once per registration. Names are joined with a trailing separator, so packs A and B
        // give "A##B##". The result is saved as SEEN_PACKS, and then the flag is cleared.
        if (context.isRegistered()) {
            String allPacks = "";
            for (Pack pack : context.getItems()) {
                allPacks += pack.getName() + "##";
            }
            context.getSettings().putString(PrefKey.SEEN_PACKS, allPacks);
            context.setRegistered(false);
        }
        playBackgroundMusic();
    }

}
