/*
 * Wraps a Cursor so columns are read one after another by a running index instead of by position.
 * Reads must follow the order of the SELECT columns, and each move to a row resets the index to 0.
 */
package ir.bratevan.android.kafshdoozak.storage;

import android.database.Cursor;

public class CursorReader {
    private final Cursor cursor;
    /**
     * Position of the next column to read; each read returns that column and then advances it by
     * one.
     */
    int index = 0;

    protected CursorReader(Cursor cursor) {
        this.cursor = cursor;
    }

    protected String readString() {
        return cursor.getString(index++);
    }

    protected int readInt() {
        return cursor.getInt(index++);
    }

    protected boolean moveToFirst() {
        index = 0;
        return cursor.moveToFirst();
    }

    protected boolean moveToNext() {
        index = 0;
        return cursor.moveToNext();
    }
}
