/*
 * Handles taps on the gallery's dialog controls: deletion yes and no, rename confirm, the text
 * input box and the overlay. It reads and changes the GalleryScreen it was given.
 */
package ir.bratevan.android.kafshdoozak.screens.gallery;

import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.engine.input.ItemContainer;

class DialogClickListener implements ClickCallback<ItemContainer>
{
    final GalleryScreen screen;

    DialogClickListener(GalleryScreen gallerActivity)
    {
        this.screen = gallerActivity;
    }

    /**
     * Presses are ignored, and only taps reported with pressed true act.
     */
    @Override
    public void onPress(ItemContainer source, float x, float y, int pointer)
    {
    }

    @Override
    public void onTap(ItemContainer source, boolean pressed, float x, float y)
    {
        if(!pressed) return;

        if(source == screen.yesDeleteButton)
        {
            // Deletes the files of whichever cartoon GalleryScreen currently holds, then returns
            // to normal mode, records the choice and refreshes the slider last.
            GalleryScreen.deleteCartoonFiles(screen.cartoon);
            screen.setMode(GalleryMode.NORMAL);
            this.screen.context2.trackEvent(ScreenLabel.EXTERNAL_EDIT, EventLabel.DELETE, "yes", 0);
            screen.refreshSlider();
        } else if(source == screen.noDeleteButton) {
            screen.setMode(GalleryMode.NORMAL);
            // The cancel path records the same delete event with the value no and leaves the files
            // alone.
            this.screen.context2.trackEvent(ScreenLabel.EXTERNAL_EDIT, EventLabel.DELETE, "no", 0);
        } else if(source == screen.confirmRenameButton)
        {
            screen.onDone();
        } else if(source == screen.inputBox)
        {
            screen.setEditing(true);
        } else if(source == screen.overlay)
        {
            screen.handleRenameBack();
        }
    }
}
