/*
 * Lets the user pick one of their cartoons and share it. Tapping a cartoon in a row wraps its
 * animation in a new preview item and switches the navigator to the preview screen. The yes button
 * then hands that preview's animation to the ShareSender and returns to the header screen. The
 * inherited update timer runs until the share callback arrives, and any non-success result shows a
 * connection error.
 */
package ir.bratevan.android.kafshdoozak.screens.convert.share;

import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationItem;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationItemRow;
import ir.bratevan.android.kafshdoozak.util.screen.cartoon.BaseCartoonScreen;
import ir.bratevan.android.kafshdoozak.util.share.ShareSender;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.network.ResultCode;
import ir.bratevan.frameroid.sprite.Widget;

public class ShareSelectCartoonScreen extends BaseCartoonScreen {
    private static final String TAG = ShareSelectCartoonScreen.class.getName();
    private ShareSender cartoonSelector;

    public ShareSelectCartoonScreen(AppSession context) {
        super(context);
        setTitles();
    }

    private void setTitles() {
        confirmText.setText(context.context.getString(R.string.export_select_cartoon));
        headerText.setText(context.context.getString(R.string.export_select_cartoon_header));
        // The sender is built once per screen and reused. Each share call first receives the
        // current preview's animation through setAnimation.
        cartoonSelector = new ShareSender(null);
    }

    private void shareCartoon() {
        // Uses the previewItem made by the last successful row tap, so a row tap must have
        // happened before the yes button is used.
        cartoonSelector.setAnimation(previewItem.getAnimation());
        navigator.setScreen(headerScreen);
        // Begun here and finished inside the callback, so the timer covers the whole share
        // request.
        updateTimer.begin();
        cartoonSelector.share(new Callback<TaskResult>() {
            @Override
            public void accept(TaskResult taskResult) {
                updateTimer.finish();

                // On success nothing else happens, and the user stays on the header screen set
                // above.
                if (taskResult.getStatus() != ResultCode.SUCCESS) {
                    showMessage(R.string.error_connection_server);
                }
            }
        });
    }

    @Override
    protected void onRowDown(AnimationItemRow source, float x, float y, int pointer) {

    }

    @Override
    protected void onRowTap(AnimationItemRow source, boolean pressed, float x, float y) {

        // Taps reported with pressed false are ignored.
        if (!pressed)
            return;

        AnimationItem item = source.getItemAt(x, y);

        // A tap that hits no item leaves the current screen unchanged.
        if (item != null) {

            // A fresh AnimationItem wraps the tapped animation together with previewFrame, so the
            // row's own item is not the one previewed or shared.
            previewItem = new AnimationItem(item.getAnimation(), previewFrame);
            previewScreen.setPreview(previewItem);
            navigator.setScreen(previewScreen);
        }
    }

    @Override
    protected void onWidgetDown(Widget source, float x, float y, int pointer) {

    }

    @Override
    protected void onWidgetTap(Widget source, boolean pressed, float x, float y) {
        if (!pressed)
            return;

        if (source == backButton) {
            onBackPressed();
        } else if (source == yesButton) {
            shareCartoon();
        } else if (source == noButton) {
            // The no button leaves the preview and shares nothing.
            navigator.setScreen(headerScreen);
        }
    }

    @Override
    public Screen getScreenType() {
        return Screen.SHARE_SELECT_CARTOON;
    }

    @Override
    public void onBackPressed() {
        // From the preview screen, back returns to the header screen. From the header screen, it
        // leaves for the gallery screen in the registry. From any other screen, it does nothing.
        if (navigator.getCurrentScreen() == previewScreen) {
            navigator.setScreen(headerScreen);
        } else if (navigator.getCurrentScreen() == headerScreen) {
            BaseScreen baseScreen = context.registry.get(Screen.GALLERY);

            context.context.setLifecycle(baseScreen);
        }
    }
}
