/*
 * Loads every row of the artworks table as FileAsset objects; the empty filter adds no WHERE
 * clause, so no row is excluded. Each row adds the address column, which becomes the asset's path.
 */
package ir.bratevan.android.kafshdoozak.storage;

import ir.bratevan.android.kafshdoozak.entity.FileAsset;

import java.util.List;

public class ArtworkTable extends ContentTable<FileAsset> {
    @Override
    protected List<String> getColumns() {
        List<String> list = super.getColumns();
        list.add("address");
        return list;
    }

    @Override
    protected void fillFromCursor(FileAsset art, CursorReader cursor) {
        super.fillFromCursor(art, cursor);
        // Read right after the inside and storage columns that the parent reads, matching the
        // order address was appended in getColumns.
        art.setPath(cursor.readString());
    }

    @Override
    protected String getFilter() {
        return "";
    }

    @Override
    protected String getTableName() {
        return "artworks";
    }

    @Override
    protected FileAsset createItem() {
        return newArtwork();
    }

    protected FileAsset newArtwork() {
        return new FileAsset();
    }
}
