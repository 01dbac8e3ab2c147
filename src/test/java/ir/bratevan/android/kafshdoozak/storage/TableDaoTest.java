/*
 * Round-trips a pack and one child actor through the SQLite tables of the app's database under
 * Robolectric, then saves the same pack again with new values. The pack goes in through PackTable
 * and the actor through an ActorTable built on that pack, both on one connection. Reading back
 * through PackTable.selectAll must also bring the pack's actor list. A second save of a pack whose
 * name already exists must replace its row rather than add one.
 */
package ir.bratevan.android.kafshdoozak.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import ir.bratevan.android.kafshdoozak.entity.Actor;
import ir.bratevan.android.kafshdoozak.entity.BaseEntity;
import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.frameroid.storage.StorageLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TableDaoTest {

    @Test
    public void packAndActorAreWrittenReadBackAndUpdated() {
        // the database is copied from the assets on first open
        SQLiteDatabase db = DatabaseHelper.openDatabase(RuntimeEnvironment.getApplication());
        Pack pack = new Pack();
        // The single quote in the name makes any save or lookup that pastes the name into SQL text
        // unescaped break or miss the row.
        pack.setName("test_o'pack");
        pack.setRevision(1);
        pack.setLocalName("First");
        pack.setAccessible(true);
        pack.setReady(true);
        pack.setStorageType(StorageLocation.ASSET);
        new PackTable(db).save(pack, db);
        Actor actor = new Actor(pack);
        actor.setName("test_cat");
        actor.setStorageType(StorageLocation.ASSET);
        new ActorTable(pack).save(actor, db);

        Pack read = BaseEntity.findByName(new PackTable(db).selectAll(db), "test_o'pack");
        assertEquals("First", read.getLocalName());
        assertTrue(read.isAccessible());
        // The storage type given to setStorageType comes back through getLoader.
        assertEquals(StorageLocation.ASSET, read.getLoader());
        assertNull(read.getTag());
        // the actor is found through its parent pack's name
        assertEquals(1, read.getActors().size());
        assertEquals("test_cat", read.getActors().get(0).getName());

        pack.setRevision(2);
        pack.setLocalName("Second");
        new PackTable(db).save(pack, db);
        int rows = 0;
        // Rows are counted by name instead of taking the first match, because only the count shows
        // the second save updated in place; an insert would give 2.
        for (Pack p : new PackTable(db).selectAll(db)) {
            if (p.getName().equals("test_o'pack")) {
                rows++;
                read = p;
            }
        }
        assertEquals(1, rows);
        assertEquals(2, read.getRevision());
        assertEquals("Second", read.getLocalName());
        db.close();
    }
}
