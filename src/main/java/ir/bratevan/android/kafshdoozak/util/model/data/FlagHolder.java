package ir.bratevan.android.kafshdoozak.util.model.data;

import ir.bratevan.android.kafshdoozak.entity.Identifiable;

/**
 * This model has purpose of holding a boolean to answer some question
 */
public class FlagHolder implements Identifiable {
    /**
     * Defaults to false until set.
     */
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
