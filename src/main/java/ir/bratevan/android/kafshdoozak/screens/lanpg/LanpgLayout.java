/*
 * Base of the main-screen layouts: holds a map from ElementId to Widget, places the widgets at
 * fixed coordinates and draws the buttons that are always present, from back to front.
 * applyVisibility first hides every widget in the map, then calls updateVisibility to switch on
 * the ones the current state needs. Subclasses override updateVisibility and call super first.
 * Visibility reads shared state at that moment: the pending messages on LanpgScreen, plus the
 * recommendation flag and the next reward time from the app settings. draw also reads the
 * session's registration flags to place the new-tag image.
 */
package ir.bratevan.android.kafshdoozak.screens.lanpg;

import static ir.bratevan.android.kafshdoozak.screens.lanpg.ElementId.*;
import static ir.bratevan.android.kafshdoozak.util.preferences.PrefKey.KAFSHDOOZAK_RECOMMENDATION;
import static ir.bratevan.android.kafshdoozak.util.preferences.PrefKey.NEXT_DAILY_REWARD;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.screen.Screen;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

abstract class LanpgLayout implements Screen {
    /**
     * Supplied by the subclass constructor and never replaced. getElement returns null for an id
     * with no entry, and the draw and visibility methods dereference the result directly, so every
     * id they use must be present.
     */
    private Map<ElementId, Widget> elements;

    protected LanpgLayout(Map<ElementId, Widget> elements) {
        this.elements = elements;
    }

    /**
     * False when the key was never written, so the recommend button stays available until the
     * setting is set to true.
     */
    private boolean isRecommendShown() {
        return AppSession.getInstance().getSettings().getBoolean(KAFSHDOOZAK_RECOMMENDATION, false);
    }


    /**
     * Skips null values so the hide pass tolerates ids mapped to no widget; every non-null widget
     * ends up invisible.
     */
    private void hideAllElements() {
        Iterator<Map.Entry<ElementId, Widget>> iterator = this.elements.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<ElementId, Widget> entry = iterator.next();
            Widget widget = entry.getValue();

            if (widget != null) {
                widget.setVisible(false);
            }
        }
    }

    /**
     * Reads the stored next-reward time in epoch milliseconds. The default is 0, so with nothing
     * stored the reward counts as ready.
     */
    private boolean isDailyRewardReady() {
        Date nextDailyReward = new Date(AppSession.getInstance().getSettings().getLong(NEXT_DAILY_REWARD, 0L));
        Date now = new Date(System.currentTimeMillis());
        // Date.compareTo returns 1 only when now is strictly later. At exactly the stored instant,
        // for example both at 5000 ms, it returns 0 and the reward is not yet ready.
        return now.compareTo(nextDailyReward) == 1;
    }

    Widget getElement(ElementId id) {
        return elements.get(id);
    }

    /**
     * Positions are fixed numbers handed to WidgetFactory. BACKGROUND, COIN_CONTAINER and CANCELER
     * are not placed here.
     */
    @Override
    public void layout() {
        WidgetFactory.setPosition(getElement(FOOTER), 0, 431);
        WidgetFactory.setPosition(getElement(CHEST), 20, 482);
        WidgetFactory.setPosition(getElement(SHOWCASE), 425, 350);
        WidgetFactory.setPosition(getElement(STAGE), 585, 485);
        WidgetFactory.setPosition(getElement(SETTING), 883, 486);
        WidgetFactory.setPosition(getElement(EVENT), 312, 482);

        WidgetFactory.setPosition(getElement(CONFIRM), 466, 442);
        WidgetFactory.setPosition(getElement(CONFIRM_MSG), 456, 355);

        WidgetFactory.setPosition(getElement(REWARD_WINDOW), 184, 80);

        WidgetFactory.setPosition(getElement(MESSAGE_WIN), 171, 40);

        WidgetFactory.setPosition(getElement(REWARD_GUIDE), 700, 280);
        WidgetFactory.setPosition(getElement(TAPSELL), 680, 390);
        WidgetFactory.setPosition(getElement(REWARD_COUNTER), 621, 260);
        WidgetFactory.setPosition(getElement(ENABLED_DAILY_REWARD), 710, 0);
        WidgetFactory.setPosition(getElement(DISABLED_DAILY_REWARD), 730, 22);
        WidgetFactory.setPosition(getElement(INBOX), 819, 73);
        WidgetFactory.setPosition(getElement(RECOMMEND), 860, 73);
    }

    /**
     * Draws back to front, so later calls paint over earlier ones. Subclasses call this first,
     * then draw their own elements on top.
     */
    @Override
    public void draw(Canvas2 views)
    {
        getElement(BACKGROUND).draw(views);
        getElement(FOOTER).draw(views);
        getElement(CHEST).draw(views);
        getElement(SHOWCASE).draw(views);
        getElement(STAGE).draw(views);
        getElement(SETTING).draw(views);
        getElement(EVENT).draw(views);

        getElement(RECOMMEND).draw(views);
        getElement(INBOX).draw(views);

        // The new-tag image is drawn straight onto the canvas rather than through a widget. It
        // goes at fixed spots scaled through ScaleHelper, once for each session flag that is set.
        if (AppSession.getInstance().isRegistered()) {
            views.drawBitmap(LanpgScreen.newTagBitmap, ScaleHelper.toPixels(83), ScaleHelper.toPixels(466));
        }
        if (AppSession.getInstance().isBasicRegistered()) {
            views.drawBitmap(LanpgScreen.newTagBitmap, ScaleHelper.toPixels(385), ScaleHelper.toPixels(485));
        }

        getElement(ENABLED_DAILY_REWARD).draw(views);
        getElement(DISABLED_DAILY_REWARD).draw(views);
    }

    /**
     * Hiding must come first: any widget that updateVisibility does not switch back on stays
     * hidden, so parts made visible by an earlier state do not linger.
     */
    @Override
    public void applyVisibility() {
        hideAllElements();
        updateVisibility();
    }

    @Override
    public void update() {

    }

    /**
     * Subclass overrides must call super so the base buttons, the inbox, the recommend button and
     * the reward indicators are set before the overlay widgets.
     */
    protected void updateVisibility() {
        getElement(BACKGROUND).setVisible(true);
        getElement(FOOTER).setVisible(true);

        getElement(SHOWCASE).setVisible(true);
        getElement(STAGE).setVisible(true);
        getElement(SETTING).setVisible(true);
        getElement(EVENT).setVisible(true);
        getElement(CHEST).setVisible(true);
        getElement(COIN_CONTAINER).setVisible(true);
        // INBOX needs pending messages and RECOMMEND needs none, so the two are never visible
        // together. RECOMMEND also stays hidden once the recommendation flag is true.
        getElement(INBOX).setVisible(!LanpgScreen.pendingMessages.isEmpty());
        getElement(RECOMMEND).setVisible(!isRecommendShown() && LanpgScreen.pendingMessages.isEmpty());

        // The enabled indicator shows once the stored time has passed, and the disabled one shows
        // otherwise.
        getElement(ENABLED_DAILY_REWARD).setVisible(isDailyRewardReady());
        getElement(DISABLED_DAILY_REWARD).setVisible(!isDailyRewardReady());

    }
}
