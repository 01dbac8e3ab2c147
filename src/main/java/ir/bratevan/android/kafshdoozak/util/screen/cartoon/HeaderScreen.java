package ir.bratevan.android.kafshdoozak.util.screen.cartoon;

import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

/**
 * Default screen: applyVisibility() leaves only the back button and the header visible.
 */
public class HeaderScreen extends BaseButtonScreen {
    protected HeaderScreen(Map<ScreenButton, Widget> buttons) {
        super(buttons);
    }

    @Override
    protected void showButtons() {
        getButton(CancelerButton.BACK).setVisible(true);
        getButton(CancelerButton.HEADER_TEXT).setVisible(true);
        getButton(CancelerButton.HEADER_IMAGE).setVisible(true);
    }
}
