/*
 * Wraps one string value.
 */
package ir.bratevan.android.kafshdoozak.util.model.data;

import ir.bratevan.android.kafshdoozak.entity.Identifiable;

/**
 * This model will hold some text
 */
public class TextHolder implements Identifiable {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Returns the raw value, so toString gives null when no value has been set.
        return value;
    }
}
