/*
 * Base for tables whose rows belong to one pack. It appends the local name, local description and
 * parent pack name columns and limits selects to rows whose parentpack_name equals the given
 * pack's name. Every loaded item is linked to that same pack object.
 */
package ir.bratevan.android.kafshdoozak.storage;

import android.database.DatabaseUtils;

import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.entity.PackElement;

import java.util.List;

public abstract class PackChildTable<T extends PackElement> extends ContentTable<T> {
    /**
     * Parent pack whose name filters the selects; subclasses also pass it to the items they
     * create.
     */
    protected final Pack pack;


    public PackChildTable(Pack p) {
        pack = p;
    }

    @Override
    protected List<String> getColumns() {
        List<String> list = super.getColumns();
        list.add("localname");
        list.add("localdesc");
        list.add("parentpack_name");
        return list;
    }

    @Override
    protected void fillFromCursor(T item, CursorReader cursor) {
        super.fillFromCursor(item, cursor);
        item.setLocalName(cursor.readString());
        item.setLocalDescription(cursor.readString());
        cursor.readString(); // parentpack_name is skipped; the parent pack is already known
        item.setPack(pack);
    }

    @Override
    protected String getFilter() {
        // sqlEscapeString wraps the name in single quotes and doubles any quote inside it, so a
        // pack named forest gives " parentpack_name = 'forest' ". A null name becomes the text
        // null through String.valueOf.
        String filter = " parentpack_name = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(pack.getName())) + " ";
        return filter;
    }
}
