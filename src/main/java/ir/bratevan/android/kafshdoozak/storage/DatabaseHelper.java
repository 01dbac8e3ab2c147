/*
 * Opens the app's SQLite database from kafsh.db in the files directory, copying the bundled db
 * asset tree there when the first open throws. It also builds a plain SELECT and runs one
 * statement in a transaction. The open is retried once after copying, so a second failure reaches
 * the caller.
 */
package ir.bratevan.android.kafshdoozak.storage;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.assets.AssetCopier;

public class DatabaseHelper {
    private static String TAG = DatabaseHelper.class.getName();

    public static SQLiteDatabase openDatabase(Context context) {
        String path = context.getFilesDir().getAbsolutePath() + "/kafsh.db";
        SQLiteDatabase db;
        try {
            // Flags 0 open the file read-write, and the null cursor factory keeps the default
            // cursors.
            db = SQLiteDatabase.openDatabase(path, null, 0);
        } catch (Throwable t) {
            // the database is missing: copy it from the assets and retry
            copyAssets(context);
            db = SQLiteDatabase.openDatabase(path, null, 0);
        }
        return db;
    }

    /**
     * Joins the columns with " , " and adds no WHERE clause: buildSelect("users", "_id", "name")
     * gives "SELECT _id , name FROM users".
     */
    public static String buildSelect(String tableName, String... columns) {
        boolean first = true;
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        for (String column : columns) {
            if (first) {
                first = false;
            } else {
                builder.append(" , ");
            }
            builder.append(column);
        }
        builder.append(" FROM ").append(tableName);
        return builder.toString();
    }


    private static void copyAssets(Context context) {
        AssetCopier.copyAssetTree(context.getAssets(), "db", context
                .getFilesDir().getAbsolutePath());
    }

    /**
     * Returns 0 when the statement runs and -1 after logging an SQLException; endTransaction in
     * the finally block commits only when setTransactionSuccessful was reached and otherwise rolls
     * back.
     */
    public int executeQuery(SQLiteDatabase db, String createQuery) {
        try {
            db.beginTransaction();
            db.execSQL(createQuery);
            db.setTransactionSuccessful();
            return 0;
        } catch (SQLException exception) {
            Log.e(TAG, "error in executing query : " + createQuery, exception);
            return -1;
        } finally {
            db.endTransaction();
        }
    }
}
