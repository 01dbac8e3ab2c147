/*
 * Holds a start and an end Long plus a Boolean flag, filled only through setters.
 */
package ir.bratevan.android.kafshdoozak.util.model.data;

import ir.bratevan.android.kafshdoozak.entity.Identifiable;

public class LongPairFlag implements Identifiable {
    /**
     * All three fields start null and are written only by the setters below.
     */
    private Long startValue;
    private Long endValue;
    private Boolean flag;

    public Long getEndValue() {
        return endValue;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }

    public void setStartValue(Long startValue) {
        this.startValue = startValue;
    }

    public Boolean getFlag() {
        return flag;
    }

    public void setEndValue(Long endValue) {
        this.endValue = endValue;
    }
}
