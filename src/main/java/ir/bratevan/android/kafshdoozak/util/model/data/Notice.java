/*
 * Holds a notice title and date set through setters, with no JSON parsing of its own; both fields
 * stay null until set.
 */
package ir.bratevan.android.kafshdoozak.util.model.data;

import java.util.Date;

import ir.bratevan.android.kafshdoozak.entity.Identifiable;

public class Notice implements Identifiable {
    private String title;
    private Date date;

    public String getTitle() {
        return title;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getDate() {
        return date;
    }
}
