/*
 * Controls whether the player controls are shown and hides them automatically. Widgets are
 * registered with setView. setEnabled works out each widget's visibility from the enabled flag,
 * the playback state, the locked flag and the hidden list. update, called every frame, hides
 * everything once 4000 ms have passed since the last enable, and turns the controls back on while
 * playback is FINISHED. startTime is reset only when the controls are enabled.
 */
package ir.bratevan.android.kafshdoozak.screens.player;

import ir.bratevan.android.kafshdoozak.util.animation3.NavAnimationPlayer;
import ir.bratevan.android.kafshdoozak.util.animation3.PlayState;
import ir.bratevan.frameroid.sprite.Widget;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ButtonStateManager {
    private NavAnimationPlayer playback;
    private boolean locked;
    private Map<ControlKey, Widget> views;
    /**
     * Holds widgets, not keys; it only affects CHANGE_EVENT and the default case in setEnabled,
     * while VERIFY, UNVERIFY, SELECTION, USER_NAME and CARTOON_NAME ignore it.
     */
    private List<Widget> hiddenViews;
    private boolean enabled = true;
    private long startTime;

    public ButtonStateManager(NavAnimationPlayer playback, boolean locked) {
        this.playback = playback;
        this.locked = locked;
        this.views = new HashMap<ControlKey, Widget>();
        this.hiddenViews = new ArrayList<Widget>();
        this.startTime = System.currentTimeMillis();
    }

    private boolean isHidden(ControlKey key) {
        return hiddenViews.contains(views.get(key));
    }

    private boolean isPlaying() {
        return playback.getState() == PlayState.PLAY;
    }

    public void update() {
        // Hide the controls once they have been shown for more than four seconds
        if (System.currentTimeMillis() - startTime > 4000L && isEnabled()) {
            for (Map.Entry<ControlKey, Widget> entry : views.entrySet()) {
                entry.getValue().setVisible(false);
            }
            setEnabled(false);
        }

        // setEnabled(true) runs on every update while the state is FINISHED, which resets
        // startTime each time, so the controls stay shown until the state changes.
        if (playback.getState() == PlayState.FINISHED) {
            setEnabled(true);
        }
    }

    public void setView(ControlKey key, Widget view) {
        views.put(key, view);
    }

    /**
     * A true argument removes the widget from the hidden list and a false argument adds it; this
     * changes nothing on screen until setEnabled runs.
     */
    public void setHidden(ControlKey control, boolean visible) {
        Widget view = views.get(control);
        if (visible) {
            if (hiddenViews.contains(view)) {
                hiddenViews.remove(view);
            }
        } else {
            hiddenViews.add(view);
        }
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            startTime = System.currentTimeMillis();
        }
        // Disabling does not touch startTime; only an enable restarts the 4000 ms window.
        this.enabled = enabled;

        for (Map.Entry<ControlKey, Widget> entry : views.entrySet()) {
            Widget view = entry.getValue();
            ControlKey key = entry.getKey();
            switch (key) {
                case PLAY:
                    view.setVisible(!isPlaying() && enabled);
                    break;
                case PAUSE:
                    view.setVisible(isPlaying() && enabled);
                    break;
                case CHANGE_EVENT:
                    // CHANGE_EVENT needs both locked and not-hidden, while the listed keys below
                    // need only locked and enabled.
                    view.setVisible(locked && enabled && !isHidden(key));
                    break;
                case VERIFY:
                case UNVERIFY:
                case SELECTION:
                case USER_NAME:
                case CARTOON_NAME:
                    view.setVisible(locked && enabled);
                    break;
                default:
                    view.setVisible(enabled && !isHidden(key));
                    break;
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
