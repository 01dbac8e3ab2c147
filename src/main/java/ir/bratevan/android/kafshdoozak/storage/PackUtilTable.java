/*
 * Loads the pack_utils rows of one pack as PackResource items, filtered by the pack's name like
 * the other child tables. Besides the shared content columns, it selects a type column, which is
 * read into the resource. It also selects parentpack_name, which only the filter uses.
 */
package ir.bratevan.android.kafshdoozak.storage;

import android.database.DatabaseUtils;

import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.entity.PackResource;

import java.util.List;

public class PackUtilTable extends ContentTable<PackResource> {
    private Pack pack;

    public PackUtilTable(Pack pack) {
        this.pack = pack;
    }

    @Override
    protected List<String> getColumns() {
        List<String> list = super.getColumns();
        list.add("type");
        // Selected last, so leaving it unread in fillFromCursor shifts no other column.
        list.add("parentpack_name");
        return list;
    }

    @Override
    protected void fillFromCursor(PackResource item, CursorReader cursor) {
        super.fillFromCursor(item, cursor);
        item.setType(cursor.readString());
    }

    @Override
    protected String getFilter() {
        String filter = " parentpack_name = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(pack.getName())) + " ";
        return filter;
    }

    @Override
    protected String getTableName() {
        return "pack_utils";
    }

    @Override
    protected PackResource createItem() {
        return newPackUtil();
    }

    protected PackResource newPackUtil() {
        return new PackResource(pack);
    }
}
