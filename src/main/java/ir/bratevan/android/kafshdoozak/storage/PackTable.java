/*
 * Loads all packs and fills in each pack's actors, scenes and resources from their own tables,
 * using the database handle given at construction. The pack row is read first, then three child
 * selects run for that pack, each filtered by its name. Loading N packs therefore issues 3N
 * further queries while the outer cursor is still open.
 */
package ir.bratevan.android.kafshdoozak.storage;

import android.database.sqlite.SQLiteDatabase;

import ir.bratevan.android.kafshdoozak.entity.Pack;

import java.util.List;

public class PackTable extends ContentTable<Pack> {
    private static final String TAG = PackTable.class.getName();
    /**
     * Used only to run the child-table selects while a pack row is being filled.
     */
    private final SQLiteDatabase db;

    public PackTable(SQLiteDatabase db) {
        this.db = db;
    }


    @Override
    protected List<String> getColumns() {
        List<String> list = super.getColumns();
        list.add("localname");
        list.add("localdesc");
        list.add("access");
        list.add("currentprice");
        list.add("baseprice");
        list.add("metadata");
        list.add("tag");
        return list;
    }

    @Override
    protected void fillFromCursor(Pack item, CursorReader cursor) {
        super.fillFromCursor(item, cursor);
        item.setLocalName(cursor.readString());
        item.setLocalDescription(cursor.readString());
        // Only 1 in the access column makes the pack accessible.
        item.setAccessible(cursor.readInt() == 1);
        item.setCurrentPrice(cursor.readInt());
        item.setBasePrice(cursor.readInt());
        // The metadata column is read as an integer, and only 1 marks the pack featured.
        item.setFeatured(cursor.readInt() == 1);
        item.setTag(cursor.readString());
        // The child tables are built with this pack, so their filters use the name that
        // super.fillFromCursor has already set.
        ActorTable actorTable = new ActorTable(item);
        // Clearing before addAll keeps a pack that is loaded again from holding duplicate
        // children.
        item.getActors().clear();
        item.getActors().addAll(actorTable.selectAll(db));

        SceneTable sceneTable = new SceneTable(item);
        item.getScenes().clear();
        item.getScenes().addAll(sceneTable.selectAll(db));

        PackUtilTable packUtilTable = new PackUtilTable(item);
        item.getResources().clear();
        item.getResources().addAll(packUtilTable.selectAll(db));
    }

    @Override
    protected String getFilter() {
        return "";
    }

    @Override
    protected String getTableName() {
        return "packs";
    }

    @Override
    protected Pack createItem() {
        return newPack();
    }

    protected Pack newPack() {
        return new Pack();
    }
}
