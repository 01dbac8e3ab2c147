/*
 * Draws the panel shown after a successful upload: a background, a confirm button, two share
 * buttons and a right-aligned white message. Every widget comes from the map shared with
 * CartoonSelectScreen. layout places the buttons, showButtons makes them and the canceler visible,
 * and draw paints them in a fixed order.
 */
package ir.bratevan.android.kafshdoozak.screens.cartoonevent;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.screen.cartoon.BaseButtonScreen;
import ir.bratevan.android.kafshdoozak.util.screen.cartoon.CancelerButton;
import ir.bratevan.android.kafshdoozak.util.screen.cartoon.ScreenButton;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

public class EventUploadScreen extends BaseButtonScreen {

  private final String uploadMessage =
      AppSession.getInstance().context.getString(R.string.event_upload_successful_screen_message);

  private Paint paint = AppSession.getInstance().fileStore.getBodyPaint();

  protected EventUploadScreen(Map<ScreenButton, Widget> elements) {
    super(elements);
    // The shared body paint is copied into a new TextPaint before any change, so the alignment, 32
    // size and white colour affect only this screen.
    paint = new TextPaint(paint);
    // With right alignment, the x of 735 in drawText marks where the message ends, not where it
    // starts.
    paint.setTextAlign(Paint.Align.RIGHT);
    paint.setTextSize(ScaleHelper.toPixels(32f));
    paint.setColor(Color.WHITE);
  }

  @Override public void layout() {
    super.layout();
    WidgetFactory.setPosition(getButton(CartoonButtonId.CONFIRM), 465f, 484f);
    WidgetFactory.setPosition(getButton(CartoonButtonId.SHARE), 461f, 350f);
    WidgetFactory.setPosition(getButton(CartoonButtonId.SHARE_INVITER), 148f, 263f);
  }

  /**
   * Draw order sets stacking: background first, then confirm, the message, and the two share
   * buttons on top.
   */
  @Override public void draw(Canvas2 canvas) {
    super.draw(canvas);
    getButton(CartoonButtonId.BACKGROUND).draw(canvas);
    getButton(CartoonButtonId.CONFIRM).draw(canvas);
    canvas.drawText(uploadMessage, ScaleHelper.toPixels(735f), ScaleHelper.toPixels(165f), paint);
    getButton(CartoonButtonId.SHARE_INVITER).draw(canvas);
    getButton(CartoonButtonId.SHARE).draw(canvas);
  }

  @Override protected void showButtons() {
    getButton(CartoonButtonId.BACKGROUND).setVisible(true);
    // The canceler uses the CancelerButton key rather than CartoonButtonId and must be present in
    // the map.
    getButton(CancelerButton.CANCELER).setVisible(true);
    getButton(CartoonButtonId.CONFIRM).setVisible(true);
    getButton(CartoonButtonId.SHARE).setVisible(true);
    getButton(CartoonButtonId.SHARE_INVITER).setVisible(true);
  }
}
