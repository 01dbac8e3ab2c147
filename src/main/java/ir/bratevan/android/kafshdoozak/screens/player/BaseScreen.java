/*
 * Abstract base for the player screens: every subclass shares one key-to-widget map, gets the same
 * fixed layout and draw order, and only decides which widgets to show. applyVisibility first hides
 * every widget in the map and then calls the subclass's configure, so configure only has to switch
 * on what it wants. The compact flag changes the position of just three controls: EXPORT,
 * USER_CARTOONS and SHARE_LINK. update does nothing here, so a subclass adds its own per-frame
 * work.
 */
package ir.bratevan.android.kafshdoozak.screens.player;

import ir.bratevan.android.kafshdoozak.util.screen.Screen;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.Widget;
import java.util.Map;

public abstract class BaseScreen implements Screen {
    /**
     * Package-private map shared with subclasses, looked up by getView; draw calls draw directly
     * on each lookup, so every key that draw names needs an entry.
     */
    Map<ControlKey, Widget> views;
    protected boolean compact;

    protected BaseScreen(Map<ControlKey, Widget> views, boolean compact) {
        this.views = views;
        this.compact = compact;
    }

    /**
     * Hides every widget in the map, CANCELER included, even though neither layout nor draw
     * handles CANCELER.
     */
    private void hideAll() {
        for (Map.Entry<ControlKey, Widget> entry : views.entrySet()) {
            entry.getValue().setVisible(false);
        }
    }

    protected Widget getView(ControlKey key) {
        return views.get(key);
    }

    @Override
    public void layout() {
        // CANCELER, USER_NAME and CARTOON_NAME get no position here; draw still renders USER_NAME
        // and CARTOON_NAME wherever they already are.
        WidgetFactory.setPosition(
                getView(ControlKey.BACK),
                16,
                523
        );
        // PLAY and PAUSE share one spot (108, 523); ButtonStateManager makes PLAY visible only
        // when not playing and PAUSE only when playing, so at most one of them shows.
        WidgetFactory.setPosition(
                getView(ControlKey.PLAY),
                108,
                523
        );
        WidgetFactory.setPosition(
                getView(ControlKey.PAUSE),
                108,
                523
        );
        WidgetFactory.setPosition(
                getView(ControlKey.NAVIGATION),
                205,
                550
        );
        WidgetFactory.setPosition(
                getView(ControlKey.FOOTER),
                0,
                510
        );
        WidgetFactory.setPosition(
                getView(ControlKey.LIKE),
                920,
                520
        );
        // In compact mode EXPORT moves from x 774 to x 921, the same x that SHARE_LINK uses there,
        // while SHARE_LINK moves up from y 525 to y 450.
        WidgetFactory.setPosition(
                getView(ControlKey.EXPORT),
                compact ? 921 : 774,
                523
        );
        WidgetFactory.setPosition(
                getView(ControlKey.USER_CARTOONS),
                compact ? 558 : 690,
                compact ? 30 : 13
        );
        WidgetFactory.setPosition(
                getView(ControlKey.SHARE_LINK),
                compact ? 921 : 840,
                compact ? 450 : 525
        );
        WidgetFactory.setPosition(
                getView(ControlKey.VERIFY),
                867, 16
        );
        WidgetFactory.setPosition(
                getView(ControlKey.UNVERIFY),
                30, 16
        );
        WidgetFactory.setPosition(
                getView(ControlKey.NEXT_CARTOON),
                948, 278
        );
        WidgetFactory.setPosition(
                getView(ControlKey.PREVIOUS_CARTOON),
                15, 278
        );
        WidgetFactory.setPosition(
                getView(ControlKey.SELECTION),
                458, 16
        );
        WidgetFactory.setPosition(
                getView(ControlKey.CHANGE_EVENT),
                244, 16
        );
    }

    @Override
    public void draw(Canvas2 canvas) {
        // FOOTER is drawn first at y 510, so the buttons placed at y 520 to 550 are drawn over it.
        getView(ControlKey.FOOTER).draw(canvas);
        getView(ControlKey.PLAY).draw(canvas);
        getView(ControlKey.PAUSE).draw(canvas);
        getView(ControlKey.LIKE).draw(canvas);
        getView(ControlKey.NAVIGATION).draw(canvas);
        getView(ControlKey.EXPORT).draw(canvas);
        getView(ControlKey.SHARE_LINK).draw(canvas);
        getView(ControlKey.USER_CARTOONS).draw(canvas);
        getView(ControlKey.BACK).draw(canvas);
        getView(ControlKey.VERIFY).draw(canvas);
        getView(ControlKey.UNVERIFY).draw(canvas);
        getView(ControlKey.CHANGE_EVENT).draw(canvas);
        getView(ControlKey.NEXT_CARTOON).draw(canvas);
        getView(ControlKey.PREVIOUS_CARTOON).draw(canvas);
        getView(ControlKey.SELECTION).draw(canvas);
        getView(ControlKey.USER_NAME).draw(canvas);
        getView(ControlKey.CARTOON_NAME).draw(canvas);
    }

    @Override
    public void applyVisibility() {
        // The order matters: a widget that configure does not switch back on stays hidden from
        // hideAll.
        hideAll();
        configure();
    }

    @Override
    public void update() {

    }

    /**
     * Called after every widget has been hidden; it sets the visibility that this screen needs.
     */
    protected abstract void configure();
}
