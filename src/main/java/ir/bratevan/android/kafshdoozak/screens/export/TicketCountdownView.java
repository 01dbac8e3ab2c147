/*
 * Shows either a ticket icon with a remaining count or, once the count drops below 1, a countdown
 * text. The constructor works out how much of the duration is left. If any is left, it starts an
 * Android CountDownTimer that ticks each second and fills the day, hour, minute and second fields
 * that drawTime reads. On finish the timer notifies the listener, and restart spends one ticket
 * and runs a full duration again. load must run before the icon branch of draw, because the bitmap
 * is decoded there.
 */
package ir.bratevan.android.kafshdoozak.screens.export;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.CountDownTimer;

import ir.bratevan.android.kafshdoozak.screens.create.TimeUpListener;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.TouchableView;

public class TicketCountdownView extends TouchableView implements Loadable {

    /**
     * Counts seconds, not milliseconds, because onTick divides by 1000 before using it.
     */
    private static final long HOUR = 60 * 60;

    private Bitmap icon;

    /**
     * Written only by the timer's onTick and read by drawTime, and they stay at zero until the
     * first tick.
     */
    long hours, minutes, seconds, days;

    private Paint normalPaint;
    private Paint boldPaint;

    /**
     * Starts true. Calling either position setter makes getX2 and getY2 both use positionX and
     * positionY, and the one left unset keeps its default of 0.
     */
    private boolean atDefaultPosition;
    private float positionX;
    private float positionY;

    private final CacheKey host;
    private String format;

    private CountDownTimer timer;
    private long durationMillis;
    private long remainingMillis;

    private int count;

    private String dayLabel = AppSession.getInstance().context.getString(R.string.event_ticket_day);//label for day
    private String hourLabel = AppSession.getInstance().context.getString(R.string.event_ticket_hour);//label for hour

    TimeUpListener listener;

    public TicketCountdownView(CacheKey icon, int count, long duration, long startTime, Paint normalPaint, Paint boldPaint, long currentTime) {
        this.atDefaultPosition = true;
        this.host = icon;
        this.durationMillis = duration;
        // Example: duration 3,600,000, startTime 0 and currentTime 1,000,000 give 2,600,000 ms
        // left, so the timer starts.
        this.remainingMillis = duration - (currentTime - startTime);

        // When the timer starts, count keeps its default of 0, so isExpired is true and draw shows
        // the time. The count argument is stored only when no time is left.
        if(remainingMillis > 0)
            createTimer().start();
        else
            this.count = count;

        this.normalPaint = normalPaint;
        this.boldPaint = boldPaint;
        // The format must take three long arguments, for hours, minutes and seconds. The two
        // escaped characters are appended after the minutes and seconds groups, and setFormat may
        // replace the whole pattern.
        this.format = "%02d:%02d" + "\u064E" + ":%02d" + "\u064B";
    }

    private void drawTime(Canvas2 canvas) {
        // Under one day this shows hh:mm:ss. Otherwise it shows days plus the leftover hours, for
        // example 93,784 s gives hours 26 and days 1, so the text is 1, dayLabel, 2, hourLabel.
        // The hour part is dropped when hours % 24 is 0.
        if(days < 1)
            canvas.drawText(String.format(format, hours, minutes, seconds), getX2(), getY2(), boldPaint);
        else
            canvas.drawText( days + dayLabel + (hours % 24 != 0 ? ((hours % 24) + hourLabel) : ""), getX2(), getY2(), boldPaint);
    }

    private CountDownTimer createTimer()
    {
        // Counts down from remainingMillis with a tick every 1000 ms. The timer field always holds
        // the most recent timer created.
        timer = new CountDownTimer(remainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 3,725,000 ms gives 3,725 s, which splits into seconds 5, minutes 2,
                // hours 1 and days 0.
                long time = millisUntilFinished / 1000;

                seconds = time % 60;
                minutes = (time / 60) % 60;
                hours = time / HOUR;
                days = hours / 24;
            }

            @Override
            public void onFinish() {
                // The listener is optional and is not called when it is unset.
                if(listener != null) listener.onTimeUp();
            }
        };

        return timer;
    }

    public void restart() {
        // Each restart spends one ticket and counts down a full durationMillis again, whatever
        // time was left before.
        this.count--;
        this.remainingMillis = this.durationMillis;
        createTimer().start();
    }

    public void setPositionX(float positionX) {
        this.positionX = positionX;
        atDefaultPosition = false;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setListener(TimeUpListener listener) {
        this.listener = listener;
    }

    @Override
    public void load(Renderer renderer) {
        // The bitmap is decoded only once until recycle clears it, and the view takes its width
        // and height from it.
        if(icon == null) {
            icon = BitmapDecoder.decodeScaled(host, renderer);
            width = icon.getWidth();
            height = icon.getHeight();
        }
    }

    @Override
    public void draw(Canvas2 canvas) {
        super.draw(canvas);

        // super.draw runs even when the view is hidden. Only this view's own content is skipped.
        if(!this.visible) return;

        if(isExpired())
            drawTime(canvas);
        else {
            canvas.drawBitmap(icon, x, y);
            // The count is drawn 15 and 22 scaled units right of and below the icon's top-left
            // corner, in normalPaint.
            canvas.drawText(String.valueOf(count), x + ScaleHelper.toPixels(15), y + ScaleHelper.toPixels(22), normalPaint);
        }
    }

    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    public void recycle() {
        // Nulling the bitmap makes isRecycled return true and lets a later load decode it again.
        if(icon != null) {
            icon.recycle();
            icon = null;
        }
    }

    public void setPositionY(float positionY) {
        atDefaultPosition = false;
        this.positionY = positionY;
    }

    @Override
    public boolean isRecycled() {
        return icon == null;
    }

    public boolean isExpired() {
        return count < 1;
    }

    public float getX2(){
        return atDefaultPosition ? x : positionX ;
    }

    public float getY2(){
        // The default baseline sits 15 scaled units below y.
        return atDefaultPosition ? (y + ScaleHelper.toPixels(15)) : positionY;
    }
}
