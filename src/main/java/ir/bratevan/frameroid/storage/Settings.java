package ir.bratevan.frameroid.storage;

import ir.bratevan.frameroid.core.TouchListener;

public interface Settings {
    /**
     * A pointer's last x and y are looked up by its id.
     */
    float getPointerX(int pointerId);

    void addTouchListener(TouchListener listener);

    void setEnabled(boolean enabled);

    float getPointerY(int pointerId);

    boolean removeTouchListener(TouchListener listener);
}
