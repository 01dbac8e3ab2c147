/*
 * Contract for touch listeners that can be loaded and switched between active and inactive.
 */
package ir.bratevan.frameroid.ui.keyboard;

import ir.bratevan.frameroid.core.TouchListener;
import ir.bratevan.frameroid.sprite.Loadable;

public interface Activatable extends TouchListener, Loadable {
    void setActive(boolean active);
}
