/*
 * Draws one event ticket card: its own bitmap, a looping banner movie, a send button with overlay,
 * an optional badge, and optional direct-link and direct-pack buttons. All of these sit at fixed
 * offsets from the card's position, recomputed on every draw. load decodes everything once,
 * guarded by loaded, and recycle frees it and clears the flag, so isRecycled simply reports
 * !loaded. Touches are routed by hand: onDrag records which visible button lies under the point,
 * and onTap forwards the release to that button. setAlternate switches the card to the image given
 * by setImage and suppresses the banner movie.
 */
package ir.bratevan.android.kafshdoozak.screens.ticket;

import android.os.SystemClock;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.model.data.Event;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.ImageSprite;
import ir.bratevan.frameroid.sprite.Loadable;

public class TicketItem extends BitmapSprite {

    private static final String TAG2 = TicketItem.class.getName();
    private static final float ANIMATION_DURATION = ScaleHelper.toPixels(0.5f);
    private ImageSprite sendButton;
    private boolean loaded;
    private CacheKey image;
    private Loadable directLinkButton;
    private Loadable directPackButton;
    private boolean showBadge;

    private boolean alternate;
    /**
     * Uptime of the first animated draw; 0 means the animation has not started yet.
     */
    private long startTime;
    private Loadable pressedButton;
    /**
     * Set when a drag lands on a button and cleared once onTap forwards the release.
     */
    private boolean pendingTap;
    private Event ticket;
    private BitmapSprite sendOverlay;

    public TicketItem(CacheKey image, CacheKey sendImage, CacheKey sendOverlayKey, final Event ticket) {
        super(image);
        this.ticket = ticket;
        feedbackEnabled = false;
        sendButton = new ImageSprite(sendImage);
        sendOverlay = new ImageSprite(sendOverlayKey);
    }

    private void drawAnimation(final Canvas2 canvas) {

        final long now = SystemClock.uptimeMillis();

        if (startTime == 0) {
            startTime = now;
        }

        final long duration = TicketImages.bannerMovie.duration();
        // The movie loops from the first draw. With duration 1200 and 2500 ms elapsed, setTime
        // gets 2500 % 1200 = 100. A zero duration yields 0 and avoids a modulo by zero.
        final long relTime = duration > 0 ? (now - startTime) % duration : 0;

        // The movie time advances even when the card is hidden or alternate; only the drawing is
        // skipped.
        TicketImages.bannerMovie.setTime((int) relTime);

        if (visible && !alternate) {
            canvas.drawMovie(TicketImages.bannerMovie,
                    x + ScaleHelper.toPixels(389),
                    y + ScaleHelper.toPixels(127),
                    ANIMATION_DURATION);
        }

    }

    /**
     * Buttons follow the card because this runs on each draw, so moving the card needs no other
     * update.
     */
    private void updateButtonPositions() {
        sendButton.setPosition(x + ScaleHelper.toPixels(40), y + ScaleHelper.toPixels(242));
        sendOverlay.setPosition(x + ScaleHelper.toPixels(40), y + ScaleHelper.toPixels(242));
        if (directLinkButton != null) {
            directLinkButton.setPosition(x + ScaleHelper.toPixels(668), y + ScaleHelper.toPixels(247));
        }
        if (directPackButton != null) {
            directPackButton.setPosition(x + ScaleHelper.toPixels(768), y + ScaleHelper.toPixels(247));
        }
    }

    public ImageSprite getSendButton() {
        return sendButton;
    }

    @Override
    public void onDrag(final float x, final float y) {
        // Each drag event over a button replaces the recorded one; a drag off every button keeps
        // the earlier one recorded.
        super.onDrag(x, y);
        final Loadable button = findButtonAt(x, y);
        if (button != null) {
            pressedButton = button;
            pressedButton.onDrag(x, y);
            pendingTap = true;
        }
    }

    @Override
    public void load(final Renderer renderer) {
        // Decoding happens once per load and recycle cycle. For an alternate card, setImage and
        // setAlternate must come before load, since later changes take effect only after recycle.
        if (!loaded) {
            bitmap = BitmapDecoder.decodeScaled(alternate ? image : source, renderer);
            // The card's size comes from the decoded bitmap, so width and height are valid only
            // after load.
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            sendButton.load(renderer);
            sendOverlay.load(renderer);
            if (directPackButton != null) {
                directPackButton.load(renderer);
            }
            if (directLinkButton != null) {
                directLinkButton.load(renderer);
            }
            loaded = true;
        }
    }

    /**
     * Loads a single button; any Exception is logged and swallowed, so the caller cannot tell
     * whether the load succeeded.
     */
    public void loadEventImage(final Renderer renderer, final Loadable button) {
       try{ button.load(renderer); }catch (Exception ignored){Log.e(TAG2,"exception in initializing event item image");}
    }

    @Override
    public void draw(final Canvas2 canvas) {
        super.draw(canvas);
        if (visible) {
            drawAnimation(canvas);
            updateButtonPositions();
            sendButton.draw(canvas);
            sendOverlay.draw(canvas);

            // The badge needs both the flag and a shared banner image, and it sits above the
            // card's top edge.
            if (showBadge && TicketImages.bannerImage != null) {
                canvas.drawBitmap(TicketImages.bannerImage,
                        x + ScaleHelper.toPixels(825),
                        y - ScaleHelper.toPixels(30));
            }

            if (directLinkButton != null) {
                // Optional buttons are drawn only while visible and not recycled.
                if (directLinkButton.isVisible() && !directLinkButton.isRecycled()) {
                    directLinkButton.draw(canvas);
                }
            }
            if (directPackButton != null) {
                if (directPackButton.isVisible() && !directPackButton.isRecycled()) {
                    directPackButton.draw(canvas);
                    // The shared overlay is drawn only on top of a direct-pack button that was
                    // drawn.
                    if (TicketImages.bannerOverlay != null && !TicketImages.bannerOverlay.isRecycled()) {
                        canvas.drawBitmap(TicketImages.bannerOverlay, x + ScaleHelper.toPixels(771),
                                y + ScaleHelper.toPixels(325));
                    }
                }
            }
        }
    }

    public void setImage(final CacheKey image) {
        this.image = image;
    }

    /**
     * Recycles the given button unless it is null or already recycled; this card's loaded flag is
     * left unchanged.
     */
    public void clickButton(Loadable b) {
        if (b != null) {
            if (!b.isRecycled()) {
                b.recycle();
            }
        }
    }

    public void setAlternate(boolean alternate) {
        this.alternate = alternate;
    }

    @Override
    public void onTap(final boolean success, final float x, final float y) {
        super.onTap(success, x, y);
        // Forwards only if a drag recorded a button, and the release counts as success only if it
        // is still inside that button.
        if (pendingTap && pressedButton.isVisible()) {
            pressedButton.onTap(pressedButton.contains(x, y), x, y);
            pendingTap = false;
        }
    }

    /**
     * Checks send, then direct link, then direct pack, so where buttons overlap the earlier one
     * wins. Returns null if no visible button lies under the point.
     */
    public Loadable findButtonAt(final float x, final float y) {
        Loadable button = null;
        if (sendButton.contains(x, y) && sendButton.isVisible()) {
            button = sendButton;
        } else if (directLinkButton != null && directLinkButton.contains(x, y) && directLinkButton.isVisible()) {
            button = directLinkButton;
        } else if (directPackButton != null && directPackButton.contains(x, y) && directPackButton.isVisible()) {
            button = directPackButton;
        }
        return button;
    }


    @Override
    public void recycle() {
        // Only a loaded card is freed; clearing loaded lets a later load decode again.
        if (loaded) {
            bitmap.recycle();
            sendButton.recycle();
            sendOverlay.recycle();
            if (directPackButton != null) {
                directPackButton.recycle();
            }
            if (directLinkButton != null) {
                directLinkButton.recycle();
            }
            loaded = false;
        }
    }

    public void setDirectPackButton(Loadable directPackButton) {
        this.directPackButton = directPackButton;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    /**
     * Uses the same order as findButtonAt but maps the hit to a ShareTarget and returns NONE
     * instead of null.
     */
    public ShareTarget getShareTargetAt(final float x, final float y) {
        ShareTarget target = ShareTarget.NONE;
        if (sendButton.contains(x, y) && sendButton.isVisible()) {
            target = ShareTarget.SEND;
        } else if (directLinkButton != null && directLinkButton.contains(x, y) && directLinkButton.isVisible())
            target = ShareTarget.DIRECT_LINK;
        else if (directPackButton != null && directPackButton.contains(x, y) && directPackButton.isVisible())
            target = ShareTarget.DIRECT_PACK;
        return target;
    }

    public void setDirectLinkButton(Loadable directLinkButton) {
        this.directLinkButton = directLinkButton;
    }

    @Override
    public boolean isRecycled() {
        return !loaded;
    }

    public Event getTicket() {
        return ticket;
    }

    public Loadable getDirectPackButton() {
        return directPackButton;
    }

    public Loadable getDirectLinkButton() {
        return directLinkButton;
    }

    public BitmapSprite getSendOverlay() {
        return sendOverlay;
    }
}
