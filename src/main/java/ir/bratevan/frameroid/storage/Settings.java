package ir.bratevan.frameroid.storage;

import ir.bratevan.frameroid.core.TouchListener;

public interface Settings {
    /**
     * Float values are looked up by an int kind.
     */
    float getFloat(int kind);

    void setProperty(TouchListener property);

    void setEnabled(boolean enabled);

    float getFloatOrDefault(int kind);

    boolean hasProperty(TouchListener listener);
}
