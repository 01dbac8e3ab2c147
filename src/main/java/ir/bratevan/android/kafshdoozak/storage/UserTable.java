/*
 * Reads and writes one user record in the users table with hand-built SQL, outside the TableDao
 * classes. saveUser first loads the stored user. If that user's level, read from _id, is positive,
 * the row is updated in place; otherwise a new row is inserted with the next _id. Strings are
 * quoted with sqlEscapeString and joined into the statement text, and every write runs in its own
 * transaction through execute.
 */
package ir.bratevan.android.kafshdoozak.storage;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.user.User;

public class UserTable {
    private static final String TAG = PackTable.class.getName();

    /**
     * Returns 0 on success or -1 after logging an SQLException; endTransaction rolls back when
     * setTransactionSuccessful was not reached.
     */
    private static int execute(SQLiteDatabase db, String createQuery) {
        try {
            db.beginTransaction();
            db.execSQL(createQuery);
            db.setTransactionSuccessful();
            return 0;
        } catch (SQLException exception) {
            Log.e(TAG, "error in executing query : " + createQuery, exception);
        } finally {
            db.endTransaction();
        }
        return -1;
    }

    public static User loadUser(SQLiteDatabase db) {
        // Column positions 0 to 7 follow this list, and the reads below depend on that order.
        String query = DatabaseHelper.buildSelect("users", "_id", "rev", "name", "birthday",
                "email", "is_male", "is_activated", "server_key");
        User user = null;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(query, null);
            // Only the first row is read; any further rows are ignored.
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                int rev = cursor.getInt(1);
                String name = cursor.getString(2);
                String birthday = cursor.getString(3);
                String email = cursor.getString(4);
                boolean isMale = cursor.getInt(5) == 1;
                boolean isVerified = cursor.getInt(6) == 1;
                String serverKey = cursor.getString(7);
                user = new User();
                user.setServerKey(serverKey);
                // The _id column becomes the user's level and rev becomes the coin count;
                // buildSaveQuery and deleteUser then use the level as the row id.
                user.setLevel(id);
                user.setCoinCount(rev);
                user.setName(name);
                user.setBirthday(birthday);
                user.setEmail(email);
                user.setMale(isMale);
                user.setVerified(isVerified);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not load packs", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // no stored user, or loading failed: hand back an empty one
        if (user == null) {
            user = new User();
        }
        return user;
    }

    /**
     * Only non-null strings and a positive coin count are written, so null fields and a zero count
     * keep their stored values. The two flags are always written, so SET is never empty. For a
     * user with only the name abc and both flags false, with id 1, the result is "UPDATE users SET
     * name = 'abc' , is_activated = 0 , is_male = 0 WHERE _id = 1".
     */
    private static String buildUpdateQuery(int id, User user) {
        String updateQuery = "UPDATE users SET ";
        if (user.getEmail() != null) {
            updateQuery += "email = " + DatabaseUtils.sqlEscapeString(user.getEmail()) + " , ";
        }
        if (user.getBirthday() != null) {
            updateQuery += "birthday = " + DatabaseUtils.sqlEscapeString(user.getBirthday()) + " , ";
        }
        if (user.getServerKey() != null) {
            updateQuery += "server_key = " + DatabaseUtils.sqlEscapeString(user.getServerKey()) + " , ";
        }
        if (user.getName() != null) {
            updateQuery += "name = " + DatabaseUtils.sqlEscapeString(user.getName()) + " , ";
        }
        if (user.getCoinCount() > 0) {
            updateQuery += "rev = " + user.getCoinCount() + " , ";
        }
        updateQuery += "is_activated = " + (user.isVerified() ? 1 : 0) + " , ";
        updateQuery += "is_male = " + (user.isMale() ? 1 : 0);
        updateQuery += " WHERE _id = " + id;
        return updateQuery;
    }

    public static void saveUser(User user, SQLiteDatabase db) {
        // Failures are only logged by execute, and its result is not passed back to the caller.
        execute(db, buildSaveQuery(user, db));
    }

    /**
     * Returns the largest _id, or 0 when the cursor has no row; moveToNext on the fresh cursor
     * moves to its first row.
     */
    private static int queryMaxId(SQLiteDatabase db) {
        String selectQuery = "SELECT max(_id)" + "FROM users";
        Cursor cursor = db.rawQuery(selectQuery, null);
        IntCursorReader reader = new IntCursorReader(cursor);
        int id = 0;
        if (reader.moveToNext()) {
            id = reader.readInt();
        }
        cursor.close();
        return id;
    }

    // updates the stored user if there is one, otherwise inserts a new row
    private static String buildSaveQuery(User user, SQLiteDatabase db) {
        User sourceUser = loadUser(db);
        // A level above 0 is taken as a stored row with that _id; any other level leads to an
        // insert.
        if (sourceUser.getLevel() > 0) {
            return buildUpdateQuery(sourceUser.getLevel(), user);
        }
        return buildInsertQuery(user, db);
    }

    /**
     * Writes all eight columns in the order of the column list, with an _id one above the current
     * largest; if the largest is 4, the new row gets 5.
     */
    private static String buildInsertQuery(User user, SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("INSERT INTO users")
                .append("(");
        builder.append("_id , ");
        builder.append("rev , ");
        builder.append("name , ");
        builder.append("birthday , ");
        builder.append("email , ");
        builder.append("is_male , ");
        builder.append("is_activated , ");
        builder.append("server_key");
        builder.append(") VALUES (");
        int id = queryMaxId(db);
        builder.append(id + 1)
                .append(" , ");
        // The coin count is written even when it is 0, unlike in the update path.
        builder.append(user.getCoinCount())
                .append(" , ");
        // A null name, birthday, email or server key is written as SQL NULL.
        builder.append(user.getName() == null ? "NULL" : DatabaseUtils.sqlEscapeString(user.getName()))
                .append(" , ");
        builder.append(user.getBirthday() == null ? "NULL" : DatabaseUtils.sqlEscapeString(user.getBirthday()))
                .append(" , ");
        builder.append(user.getEmail() == null ? "NULL" : DatabaseUtils.sqlEscapeString(user.getEmail()))
                .append(" , ");
        // Booleans are stored as 1 or 0, matching the == 1 checks in loadUser.
        builder.append(user.isMale() ? 1 : 0)
                .append(" , ");
        builder.append(user.isVerified() ? 1 : 0)
                .append(" , ");
        builder.append(user.getServerKey() == null ? "NULL" : DatabaseUtils.sqlEscapeString(user.getServerKey()))
                .append(" )");

        return builder.toString();
    }

    /**
     * Deletes by the user's level, which loadUser filled from the _id column.
     */
    public int deleteUser(User user, SQLiteDatabase db) {

        String deleteQuery = "DELETE FROM users" +
                " WHERE _id=" + user.getLevel();
        return execute(db, deleteQuery);
    }
}
