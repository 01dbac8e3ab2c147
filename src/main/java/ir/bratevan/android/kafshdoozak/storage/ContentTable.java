/*
 * Adds the inside and storage columns shared by the content tables and reads them right after the
 * base _id, name, rev and updateRequired columns, in the order they are appended.
 */
package ir.bratevan.android.kafshdoozak.storage;

import ir.bratevan.android.kafshdoozak.entity.Resource;
import ir.bratevan.frameroid.storage.StorageLocation;

import java.util.List;

public abstract class ContentTable<T extends Resource> extends TableDao<T> {
    @Override
    protected List<String> getColumns() {
        List<String> list = super.getColumns();
        list.add("inside");
        list.add("storage");
        return list;
    }

    @Override
    protected void fillFromCursor(T item, CursorReader cursor) {
        super.fillFromCursor(item, cursor);
        // Only 1 in the inside column marks the item ready.
        item.setReady(cursor.readInt() == 1);
        // The stored integer is turned into a StorageLocation by its code.
        item.setStorageType(StorageLocation.fromCode(cursor.readInt()));
    }

}
