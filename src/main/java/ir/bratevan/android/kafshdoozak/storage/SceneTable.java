/*
 * Loads the scenes rows of one pack with only the shared pack-child columns, and each Scene is
 * created bound to that pack.
 */
package ir.bratevan.android.kafshdoozak.storage;

import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.entity.Scene;

public class SceneTable extends PackChildTable<Scene> {
    public SceneTable(Pack p) {
        super(p);
    }

    @Override
    protected String getTableName() {
        return "scenes";
    }

    @Override
    protected Scene createItem() {
        return newScene();
    }

    protected Scene newScene() {
        return new Scene(pack);
    }

}
