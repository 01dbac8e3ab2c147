/*
 * Reads integer columns of a cursor in order through a running index. Only moveToNext is offered;
 * on a fresh cursor it moves to the first row, and each move resets the index to 0.
 */
package ir.bratevan.android.kafshdoozak.storage;

import android.database.Cursor;

public class IntCursorReader {
    private final Cursor cursor;
    int index = 0;

    protected IntCursorReader(Cursor cursor) {
        this.cursor = cursor;
    }

    protected int readInt() {
        return cursor.getInt(index++);
    }

    protected boolean moveToNext() {
        index = 0;
        return cursor.moveToNext();
    }
}
