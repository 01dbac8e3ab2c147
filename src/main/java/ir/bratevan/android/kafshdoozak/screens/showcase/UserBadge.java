/*
 * Sprite for a user's verification badge. It stays hidden until setVerified picks an image and an
 * offset from the verified flag, and updatePosition then places it relative to a given point using
 * that offset.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.ArtworkCache;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.sprite.ImageSprite;

public class UserBadge extends ImageSprite {

    private static final String TAG = UserBadge.class.getName();
    private float badgeX;
    private float badgeY;
    /**
     * Compact mode uses smaller horizontal offsets.
     */
    private boolean compact;
    private BadgeState state;

    public UserBadge(boolean flag) {
        super(null);
        compact = flag;
        visible = false;
        state = BadgeState.NONE;
    }

    public BadgeState getState() {
        return state;
    }

    /**
     * null picks the not-viewed badge and false the unverified one. Each is drawn at a y offset of
     * -10 and an x offset that depends on compact. true hides the badge and keeps the previous
     * source and offsets. Example: compact with null gives a scaled offset of (20, -10).
     */
    public void setVerified(Boolean boolean1) {
        visible = true;
        ArtworkCache artworkcache = ((AppSession.getInstance()).itemDao);
        if(boolean1 == null) {
            source = artworkcache.getArtwork(ShowcaseResource.BADGE_USER_NOT_VIEWED.getKey());
            state = BadgeState.NOT_VIEWED;
            float f;
            if(compact)
                f = ScaleHelper.toPixels(20F);
            else
                f = ScaleHelper.toPixels(48F);
            badgeX = f;
            badgeY = ScaleHelper.toPixels(-10F);
        } else
        if(!boolean1.booleanValue()) {
            source = artworkcache.getArtwork(ShowcaseResource.BADGE_USER_UNVERIFY.getKey());
            state = BadgeState.UNVERIFY;
            float f1;
            if(compact)
                f1 = ScaleHelper.toPixels(16F);
            else
                f1 = ScaleHelper.toPixels(48F);
            badgeX = f1;
            badgeY = ScaleHelper.toPixels(-10F);
        } else {
            state = BadgeState.NONE;
            visible = false;
        }
        // The image is loaded in every case, even when the badge is hidden; a failure is only
        // logged.
        try {
            load((AppSession.getInstance()).context);
        }
        catch(Exception exception) {
            Log.e(TAG, "error in init image");
        }
    }

    /**
     * Adds the stored offset to the given point. Before any setVerified call the offset is (0, 0).
     */
    public void updatePosition(float f, float f1) {
        setPosition(badgeX + f, badgeY + f1);
    }
}
