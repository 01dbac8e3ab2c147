/*
 * Draws one showcase card and routes touches on it. Until showImage is set, it shows a placeholder
 * background with the animated loading GIF; after that, it shows the decoded card image. The
 * shared frame, a clipped title and user name, view and like counters, a badge row and the verify
 * button are drawn over either. load decodes the image only when none is held, and recycle drops
 * it, so a later load decodes it again. While the verify button is in UNVERIFY state it takes
 * touches inside its bounds first, and handleTap reports whether the button or the card was hit.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.sprite.FontType;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.sound.Sound;
import ir.bratevan.frameroid.core.sound.SoundManager;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.LabelSprite;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.TouchableView;

public class ShowcaseView extends TouchableView implements Loadable {
    public static final String TAG = ShowCaseScreen.class.getName();
    private static final float STROKE_WIDTH = ScaleHelper.toPixels(0.5f);

    /**
     * Decoded card image. It is null until load runs with showImage set, and null again after
     * recycle.
     */
    private Bitmap cardBitmap;
    private boolean showImage;
    /**
     * Card height in pixels for the chosen layout; it is also the decode target size.
     */
    private int height2;
    /**
     * Becomes true only when recycle frees a decoded bitmap; load clears it after decoding a new
     * one.
     */
    private boolean recycled;
    private int width2;
    private boolean compact;
    private ImageShowcase parent;
    /**
     * Badges in draw order. Index 0 is the most recently enabled badge, and updateBadge removes a
     * badge before re-adding it, so each badge appears at most once.
     */
    private List<Badge> badges;
    /**
     * Uptime in ms of the first animation frame. 0 means not started; once set, it is never reset,
     * so the phase carries on across later placeholders.
     */
    private long startTime = 0;
    private Paint titlePaint, subtitlePaint,viewPaint, likePaint;
    private LabelSprite viewLabel, likeLabel;
    private int titleMaxLength;
    private int subtitleMaxLength;
    private ShowcaseData data;

    /**
     * Verify overlay whose state decides whether it is drawn and whether touches go to it.
     */
    private UserBadge verifyButton;

    public ShowcaseView(ShowcaseData data, boolean compact) {
        this.data=data;
        // For example, compact gives a card of 224 by 134 scaled units, otherwise 280 by 168. The
        // inherited width and height get the same values, so the inherited bounds used by
        // handleTap match the card.
        this.width2 = (int)(compact?ScaleHelper.toPixels(224):ScaleHelper.toPixels(280));
        this.height2 = (int) (compact?ScaleHelper.toPixels(134):ScaleHelper.toPixels(168));
        this.width = width2;
        this.height = height2;
        this.compact = compact;

        badges = new ArrayList<>();
        // Must run after compact is set, because initPaints reads it.
        initPaints();

        // Character limits before clipping in draw: the title allows 18 in compact and 22
        // otherwise; the user name allows 22 in both.
        titleMaxLength=compact?18:22;
        subtitleMaxLength =22;

        viewLabel = new LabelSprite(AppSession.getInstance().itemDao.getArtwork("showcase_view"),"",viewPaint);
        viewLabel.setTextOffset(compact?ScaleHelper.toPixels(18):ScaleHelper.toPixels(20), ScaleHelper.toPixels(11));
        likeLabel = new LabelSprite(AppSession.getInstance().itemDao.getArtwork("showcase_like"),"",likePaint);
        likeLabel.setTextOffset(compact?ScaleHelper.toPixels(18):ScaleHelper.toPixels(20), ScaleHelper.toPixels(11));

        verifyButton=new UserBadge(compact);
    }

    // Moves the badge to the front of the list when enabled, removes it otherwise
    private void updateBadge(Badge badge,Boolean test){
        // test must not be null: unboxing a null Boolean throws NullPointerException. Example:
        // with [TOP, SELECTED], enabling SELECTED gives [SELECTED, TOP].
        boolean contain=badges.contains(badge);
        if (test){
            if (contain){
                badges.remove(badge);
            }
            badges.add(0,badge);
        }else{
            if (contain) badges.remove(badge);
        }
    }

    private void drawLoadingGif(Canvas2 canvas){
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        if(ShowcaseBitmaps.loadingGif!=null) {
            int duration = ShowcaseBitmaps.loadingGif.duration();
            // Example: with a duration of 1200 ms and 3500 ms since the first frame, 3500 % 1200 =
            // 1100, so frame time 1100 is shown and the animation loops. A zero duration pins it
            // at 0 instead of dividing by zero.
            long relTime = duration > 0 ? (now - startTime) % duration : 0;
            ShowcaseBitmaps.loadingGif.setTime((int) relTime);

            // Only the position differs between layouts: 65,20 from the card origin when compact,
            // 105,50 otherwise.
            if(compact)
            {
                float xYoyo=x+ScaleHelper.toPixels(65);
                float yYoyo=y+ScaleHelper.toPixels(20);
                canvas.drawMovie(ShowcaseBitmaps.loadingGif, xYoyo, yYoyo, STROKE_WIDTH);
            }else{
                float xYoyo=x+ScaleHelper.toPixels(105);
                float yYoyo=y+ScaleHelper.toPixels(50);
                canvas.drawMovie(ShowcaseBitmaps.loadingGif, xYoyo, yYoyo, STROKE_WIDTH);
            }

        }
    }

    private void initPaints() {
        titlePaint = new Paint();
        titlePaint.setColor(0xFF333333);
        titlePaint.setAlpha(255);
        titlePaint.setTextSize(compact?ScaleHelper.toPixels(20) : ScaleHelper.toPixels(20));
        titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Right alignment makes the x passed to drawText the right edge of the text, so clipped
        // and full titles end at the same point.
        titlePaint.setTextAlign(Paint.Align.RIGHT);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        titlePaint.setAntiAlias(true);

        subtitlePaint = new Paint();
        subtitlePaint.setColor(0xFF777777);
        subtitlePaint.setAlpha(255);
        subtitlePaint.setTextSize(compact?ScaleHelper.toPixels(15) : ScaleHelper.toPixels(18));
        subtitlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        subtitlePaint.setTextAlign(Paint.Align.RIGHT);
        subtitlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        subtitlePaint.setAntiAlias(true);

        viewPaint = new Paint();
        viewPaint.setColor(0xFF777777);
        viewPaint.setAlpha(255);
        viewPaint.setTextSize(ScaleHelper.toPixels(18));
        viewPaint.setTextAlign(Paint.Align.LEFT);
        viewPaint.setAntiAlias(true);
        viewPaint.setTypeface(Typeface.createFromAsset(
                AppSession.getInstance().context.getAssets(),
                FontType.KOODAK.getPath()));

        // A separate Paint copied from viewPaint, so the like counter starts with identical text
        // settings but can be changed on its own.
        likePaint= new Paint(viewPaint);
    }

    public ImageShowcase getParent() {
        return parent;
    }

    @Override
    public void onDrag(float touchX, float touchY) {
        // Drags are forwarded only in UNVERIFY state, and only when strictly inside the button's
        // bounds; edge touches and all other touches are ignored, and the card itself gets no
        // drag.
        if (verifyButton.getState()==BadgeState.UNVERIFY){
            if (touchX>verifyButton.getX()&&touchX<verifyButton.getX()+verifyButton.getWidth()){
                if(touchY>verifyButton.getY()&&touchY<verifyButton.getY()+verifyButton.getHeight()){
                    verifyButton.onDrag(touchX,touchY);
                }
            }
        }

    }

    public void setBadge(Badge badge,Boolean test){
        switch (badge){
            // VERIFIED drives several badges together. null clears every badge through
            // setVerified. true hides the button, moves VERIFIED to the front and drops
            // ADMIN_UNVERIFIED. false puts ADMIN_UNVERIFIED in front and drops VERIFIED,
            // CANDIDATE_SELECTION, TOP and SELECTED, leaving POPULAR.
            case VERIFIED:
                if (test==null){
                    setVerified(null);
                }else {
                    verifyButton.setVisible(false);
                    if (test) {
                        updateBadge(Badge.VERIFIED,true);
                        updateBadge(Badge.ADMIN_UNVERIFIED,false);
                    } else {
                        updateBadge(Badge.VERIFIED,false);
                        updateBadge(Badge.ADMIN_UNVERIFIED,true);
                        updateBadge(Badge.CANDIDATE_SELECTION,false);
                        updateBadge(Badge.TOP,false);
                        updateBadge(Badge.SELECTED,false);
                    }
                }
                break;
            default:
                // Any other badge is simply moved to the front or removed, by test.
                updateBadge(badge,test);
        }

    }

    public void setData(ShowcaseData data) {
        this.data=data;
    }

    public void setParent(ImageShowcase parent) {
        this.parent = parent;
    }

    @Override
    public void load(Renderer renderer) {

        if(showImage){
            // Decodes only when no bitmap is held, so repeated loads reuse the image until recycle
            // clears it.
            if(cardBitmap==null){
                cardBitmap = BitmapDecoder.decodeSized(data.getImage(),renderer , width2, height2);
                recycled=false;
            }
        }
        viewLabel.load(renderer);
        likeLabel.load(renderer);
    }

    @Override
    public void draw(Canvas2 canvas) {

        super.draw(canvas);
        // These locals shadow the position fields, so this.x and this.y are the card origin
        // throughout this method.
        float x,y;
        if(!showImage){
            if(compact){
                if(ShowcaseBitmaps.largeBackground!=null){
                    canvas.drawBitmap(ShowcaseBitmaps.largeBackground,this.x,this.y);
                }
            }else{
                if(ShowcaseBitmaps.smallBackground!=null) {
                    canvas.drawBitmap(ShowcaseBitmaps.smallBackground, this.x, this.y);
                }
            }
            drawLoadingGif(canvas);
        }else {
            if(cardBitmap!=null) {
                canvas.drawBitmap(cardBitmap, this.x, this.y);
            }
        }
        // The frame is drawn after the image or placeholder so it overlays it.
        if(compact){
            if(ShowcaseBitmaps.largeFrame!=null && !ShowcaseBitmaps.largeFrame.isRecycled()){
                canvas.drawBitmap(ShowcaseBitmaps.largeFrame,this.x,this.y);
            }
        }
        else{
            if(ShowcaseBitmaps.smallFrame!=null  && !ShowcaseBitmaps.smallFrame.isRecycled()){
                canvas.drawBitmap(ShowcaseBitmaps.smallFrame,this.x,this.y);
            }
        }

        String title = data.getInfo().getName();
        String userName = data.getInfo().getUserName();

        // Texts longer than the limit are cut and end with "..."
        if(title.length()<=titleMaxLength)
        {
            // x is the right edge of the text, because the paint is right-aligned.
            x=this.x+(compact?ScaleHelper.toPixels(217):ScaleHelper.toPixels(270));
            y=this.y+(compact?ScaleHelper.toPixels(160):ScaleHelper.toPixels(200));
            canvas.drawText(title, x, y, titlePaint);
        }else
        {
            x=this.x+(compact?ScaleHelper.toPixels(217):ScaleHelper.toPixels(270));
            y=this.y+(compact?ScaleHelper.toPixels(160):ScaleHelper.toPixels(200));
            // Example: in compact mode a 25-character title keeps its first 15 characters, and
            // "..." brings it to exactly 18.
            canvas.drawText(title.substring(0,titleMaxLength-3) +"...",x,y,titlePaint);
        }

        if(userName.length()<=subtitleMaxLength)
        {
            x=this.x+(compact?ScaleHelper.toPixels(217):ScaleHelper.toPixels(270));
            y=this.y+(compact?ScaleHelper.toPixels(180):ScaleHelper.toPixels(224));
            canvas.drawText(userName, x, y, subtitlePaint);
        }else
        {
            x=this.x+(compact?ScaleHelper.toPixels(217):ScaleHelper.toPixels(270));
            y=this.y+(compact?ScaleHelper.toPixels(180):ScaleHelper.toPixels(224));
            // Example: a 30-character user name keeps 19 characters plus "...", 22 in total.
            canvas.drawText(userName.substring(0,subtitleMaxLength-3) +"...",x,y,subtitlePaint);
        }

        x=this.x+ScaleHelper.toPixels(15);
        // The view counter sits lower than the like counter (170 against 146 when compact). Both
        // start 15 units from the left edge.
        y=this.y+(compact?ScaleHelper.toPixels(170):ScaleHelper.toPixels(214));
        viewLabel.setPosition(x,y);
        viewLabel.draw(canvas);

        x=this.x+ScaleHelper.toPixels(15);
        y=this.y+(compact?ScaleHelper.toPixels(146):ScaleHelper.toPixels(184));
        likeLabel.setPosition(x,y);
        likeLabel.draw(canvas);

        // Badges are laid out from right to left above the card
        if(!badges.isEmpty()){
            for (int i=0;i<badges.size();i++){
                int pos=badges.size()-1-i;
                // Example: with three badges in the full layout, index 2 is at x+253-66, index 1
                // at x+253-33 and index 0 at x+253. The newest badge is therefore rightmost and is
                // drawn last, on top.
                x = this.x+(compact?ScaleHelper.toPixels(204):ScaleHelper.toPixels(253)) -ScaleHelper.toPixels(33)*(pos);
                y = this.y-(compact?ScaleHelper.toPixels(22):ScaleHelper.toPixels(15));
                canvas.drawBitmap(badges.get(pos).getBitmap(),x,y);
            }
        }

        if (verifyButton.getState()!=BadgeState.NONE){
            // Repositioned on every draw, so the button follows the card when it moves.
            verifyButton.updatePosition(this.x,this.y);
            verifyButton.draw(canvas);
        }
    }

    public void setVerified(Boolean verified){
        // null and false both empty the badge list; true passes through to the button and leaves
        // the badges as they are.
        if (verified==null){
            badges.removeAll(badges);
            verifyButton.setVerified(null);
        }else if (!verified){
            badges.removeAll(badges);
            verifyButton.setVerified(false);
        }else {
            verifyButton.setVerified(true);
        }
    }

    public void setViewCount(Long viewCount){
        // A null count leaves the previous text in place.
        if (viewCount!=null)
        viewLabel.setText(viewCount.toString());
    }

    @Override
    public void onTap(boolean test, float touchX, float touchY) {
        // In UNVERIFY state the button gets true only for a touch strictly inside it, and false
        // otherwise; the card's own tap handling is skipped. In any other state the tap goes to
        // the superclass.
        if (verifyButton.getState()==BadgeState.UNVERIFY){
            if (touchX>verifyButton.getX()&&touchX<verifyButton.getX()+verifyButton.getWidth()){
                if(touchY>verifyButton.getY()&&touchY<verifyButton.getY()+verifyButton.getHeight()){
                    verifyButton.onTap(true,touchX,touchY);
                }else
                {
                    verifyButton.onTap(false,touchX,touchY);
                }
            }else {
                verifyButton.onTap(false,touchX,touchY);
            }
        }else{
            super.onTap(test,touchX,touchY);
        }
    }

    public TapResult handleTap(float touchX, float touchY) {
        TapResult result;
        // The click plays on every call, even when the result is null.
        SoundManager.getInstance().play(Sound.CLICK_DEFAULT);
        // In UNVERIFY state: a touch inside the button gives USER_UNVERIFIED, one inside the card
        // gives CARTOON, and anything else gives null. Here x, y, width and height are the fields,
        // since this method has no locals of those names. Any other state returns CARTOON without
        // a bounds check.
        switch (verifyButton.getState()){
            case UNVERIFY:
                if (touchX>verifyButton.getX()&&touchX<verifyButton.getX()+verifyButton.getWidth()){
                    if(touchY>verifyButton.getY()&&touchY<verifyButton.getY()+verifyButton.getHeight()){
                        verifyButton.onTap(true,touchX,touchY);
                        result=TapResult.USER_UNVERIFIED;
                    }else{
                        if (touchX>x&&touchX<x+width){
                            if(touchY>y&&touchY<y+height){
                                verifyButton.onTap(false,touchX,touchY);
                                result=TapResult.CARTOON;
                            }else {
                                verifyButton.onTap(false,touchX,touchY);
                                result=null;
                            }
                        }else {
                            verifyButton.onTap(false,touchX,touchY);
                            result=null;
                        }
                    }
                }else{
                    if (touchX>x&&touchX<x+width){
                        if(touchY>y&&touchY<y+height){
                            verifyButton.onTap(false,touchX,touchY);
                            result=TapResult.CARTOON;
                        }else {
                            verifyButton.onTap(false,touchX,touchY);
                            result=null;
                        }
                    }else {
                        verifyButton.onTap(false,touchX,touchY);
                        result=null;
                    }
                }
                break;
            case NONE:
                result=TapResult.CARTOON;
                break;
            default:
                result=TapResult.CARTOON;
        }

        return result;
    }

    @Override
    public void recycle() {
        // Labels are recycled only together with a decoded card bitmap. If no image was ever
        // decoded, nothing is freed and isRecycled stays false.
        if (cardBitmap!=null) {
            cardBitmap.recycle();
            viewLabel.recycle();
            likeLabel.recycle();
            cardBitmap=null;
            recycled=true;
        }
    }

    public void setLikeCount(Long likeCount) {
        if (likeCount!=null)
        likeLabel.setText(likeCount.toString());
    }

    public void setShowImage(boolean showImage) {
        // Switches draw between the placeholder and the card image; load must run after this
        // becomes true for an image to be decoded.
        this.showImage = showImage;
    }

    @Override
    public boolean isRecycled() {
        return recycled;
    }

    public boolean isShowImage() {
        return showImage;
    }

    public ShowcaseData getData() {
        return data;
    }

    public int getWidth2() {
        return width2;
    }
}
