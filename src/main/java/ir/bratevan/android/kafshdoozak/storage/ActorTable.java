/*
 * Reads the actors rows that belong to one pack. Each row has the shared pack-child columns plus
 * an accessory flag. Loading, filtering by parent pack name and the common fields all come from
 * the parent table classes. This class only extends the column list and creates each Actor bound
 * to the pack.
 */
package ir.bratevan.android.kafshdoozak.storage;

import ir.bratevan.android.kafshdoozak.entity.Actor;
import ir.bratevan.android.kafshdoozak.entity.Pack;

import java.util.List;

public class ActorTable extends PackChildTable<Actor> {
    public ActorTable(Pack p) {
        super(p);
    }

    @Override
    protected List<String> getColumns() {
        List<String> list = super.getColumns();
        list.add("accessory");
        return list;
    }

    @Override
    protected void fillFromCursor(Actor item, CursorReader cursor) {
        super.fillFromCursor(item, cursor);
        // accessory is the last column appended in getColumns, so it is read last; only the value
        // 1 counts as true.
        item.setAccessory(cursor.readInt() == 1);
    }

    @Override
    protected String getTableName() {
        return "actors";
    }

    protected Actor newActor() {
        return new Actor(pack);
    }

    @Override
    protected Actor createItem() {
        return newActor();
    }
}
