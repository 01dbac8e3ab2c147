/*
 * Carries a single nullable Long id with no parsing of its own.
 */
package ir.bratevan.android.kafshdoozak.util.model.data;

import ir.bratevan.android.kafshdoozak.entity.Identifiable;

/**
 * This holds only id part.
 */
public class IdHolder implements Identifiable {
    /**
     * Null until setId is called.
     */
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
