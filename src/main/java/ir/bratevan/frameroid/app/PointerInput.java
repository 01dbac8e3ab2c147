package ir.bratevan.frameroid.app;

import android.view.MotionEvent;

import ir.bratevan.frameroid.core.TouchListener;
import ir.bratevan.frameroid.storage.Settings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The touch input. getPointerX and getPointerY give a pointer's last x and y, which sliders
 * poll each frame. A pointer going down or up is offered to the registered listeners in the order
 * they were registered, until one takes it. Listeners may be registered or removed while a touch
 * is being handed out.
 */
class PointerInput implements Settings {
    private final CopyOnWriteArrayList<TouchListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, float[]> positions = new HashMap<>();
    private boolean enabled = true;

    @Override
    public float getPointerX(int pointerId) {
        float[] position = positions.get(pointerId);
        return position == null ? 0 : position[0];
    }

    @Override
    public float getPointerY(int pointerId) {
        float[] position = positions.get(pointerId);
        return position == null ? 0 : position[1];
    }

    /**
     * A listener already registered is not added twice.
     */
    @Override
    public void addTouchListener(TouchListener listener) {
        listeners.addIfAbsent(listener);
    }

    /**
     * Removes the listener; returns whether it was registered.
     */
    @Override
    public boolean removeTouchListener(TouchListener listener) {
        return listeners.remove(listener);
    }

    /**
     * While disabled, pointers still move but no listener hears of a touch.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void onTouchEvent(MotionEvent event) {
        for (int i = 0; i < event.getPointerCount(); i++) {
            positions.put(event.getPointerId(i), new float[]{event.getX(i), event.getY(i)});
        }
        if (!enabled) {
            return;
        }
        int index = event.getActionIndex();
        int pointerId = event.getPointerId(index);
        float x = event.getX(index);
        float y = event.getY(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                for (TouchListener listener : listeners) {
                    if (listener.onTouchDown(pointerId, x, y)) {
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                for (TouchListener listener : listeners) {
                    if (listener.onTouchUp(pointerId, x, y)) {
                        break;
                    }
                }
                break;
        }
    }
}
