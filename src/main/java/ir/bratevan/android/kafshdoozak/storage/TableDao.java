/*
 * Generic data access for one table. Subclasses name the table, list its columns, create empty
 * items and fill them from a row, and the shared code turns this into SELECT, INSERT, UPDATE and
 * DELETE statements. Reading depends on getColumns, fillFromCursor and the cursor's running index
 * agreeing on column order. Writing depends on the item's toValues list matching getColumns
 * position by position, with _id at 0 and name at 1. The write methods report failure as -1.
 */
package ir.bratevan.android.kafshdoozak.storage;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class TableDao<T extends BaseEntity> {
    private static final String TAG = TableDao.class.getName();

    /**
     * Builds an UPDATE from the non-null values, skipping _id at index 0; a null value leaves its
     * stored column unchanged. Values are bound through args, unquoted by toArg.
     */
    private String buildUpdateQuery(T item, List<Object> args) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("UPDATE ")
                    .append(getTableName())
                    .append(" SET ");

            List<String> columns = getColumns();
            List<Object> pairs = item.toValues();
            // Column i is bound to value i, so toValues must follow the getColumns order; _id at
            // index 0 is never set. For values [7, 'a', null, 1] over _id, name, rev and
            // updateRequired, this builds "name = ? , updateRequired = ?" with args a and 1.
            for (int i = 1; i < columns.size(); i++) {
                if (pairs.get(i) != null) {
                    if (i == columns.size() - 1) {
                        builder.append(columns.get(i))
                                .append(" = ?");
                    } else {
                        builder.append(columns.get(i))
                                .append(" = ?")
                                .append(" , ");
                    }
                    args.add(toArg(pairs.get(i)));
                }
            }
            // When the last column's value is null, the previous entry leaves a trailing " , ",
            // which is cut here.
            if (builder.toString().endsWith(" , ")) {
                builder.setLength(builder.length() - 3);
            }
            // The row is matched by name when the item has one, and otherwise by a positive _id.
            // The name is then both set and matched, so the example above ends with "WHERE name =
            // ?" and args a, 1, a.
            if (pairs.get(1) != null) {
                builder.append(" WHERE name = ?");
                args.add(toArg(pairs.get(1)));
            } else if (pairs.get(0) != null && ((int) pairs.get(0)) > 0) {
                builder.append(" WHERE _id = ?");
                // The _id is bound without toArg; the cast above throws unless it is an Integer,
                // which ends in the fallback below.
                args.add(pairs.get(0));
            } else {
                throw new RuntimeException("for update _id or name must have value");
            }

            return builder.toString();
        } catch (Exception e) {
            Log.e(TAG, "error occurred in createUpdateQuery with detail : ", e);
            args.clear();
            return "SELECT 1";
        }

    }

    /**
     * toValues gives strings as SQL literals: quoted by sqlEscapeString, or the bare text NULL.
     * Bound as an arg, a literal is the text inside its quotes, and NULL is a real null.
     */
    private static Object toArg(Object value) {
        if (!(value instanceof String)) {
            return value;
        }
        String literal = (String) value;
        if (literal.equals("NULL")) {
            return null;
        }
        // Strips the outer quotes and turns each doubled quote back into one, so 'it''s' becomes
        // it's.
        return literal.substring(1, literal.length() - 1).replace("''", "'");
    }

    /**
     * Returns the largest _id, or -1 when the query yields no row; the insert uses this value plus
     * one as the new id.
     */
    private int queryMaxId(SQLiteDatabase db) {
        String selectQuery = "SELECT max(_id)" + "FROM " + getTableName();
        Cursor cursor = db.rawQuery(selectQuery, null);
        CursorReader reader = new CursorReader(cursor);
        int id = -1;
        if (reader.moveToFirst()) {
            id = reader.readInt();
        }
        cursor.close();
        return id;
    }

    /**
     * The column list always names every column with _id first, and the _id value is computed
     * rather than taken from the item. With four base columns and a largest _id of 7, the
     * statement is "INSERT INTO <table>(_id , name , rev , updateRequired) VALUES (8 , ? , ? ,
     * ?)". There is one placeholder per value after index 0, so toValues must have as many entries
     * as getColumns.
     */
    private String buildInsertQuery(T item, SQLiteDatabase db, List<Object> args) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("INSERT INTO ")
                    .append(getTableName())
                    .append("(");
            builder.append("_id").append(" , ");
            List<String> columns = getColumns();
            for (int i = 1; i < columns.size(); i++) {
                if (i == columns.size() - 1) {
                    builder.append(columns.get(i));
                } else {
                    builder.append(columns.get(i))
                            .append(" , ");
                }
            }
            builder.append(") VALUES (");
            int id = queryMaxId(db);
            builder.append(id + 1)
                    .append(" , ");
            List<Object> pairs = item.toValues();
            for (int i = 1; i < pairs.size(); i++) {
                if (i == pairs.size() - 1) {
                    builder.append("?")
                            .append(")");
                } else {
                    builder.append("?")
                            .append(" , ");
                }
                // Every value is bound, nulls included, and a NULL literal becomes a real null
                // through toArg.
                args.add(toArg(pairs.get(i)));
            }

            return builder.toString();
        } catch (Exception e) {
            // On failure args is cleared and SELECT 1 is returned in place of the insert.
            Log.e(TAG, "error occurred in createInsertQuery", e);
            args.clear();
            return "SELECT 1";
        }
    }

    /**
     * Runs one statement with bound arguments in its own transaction. It returns 0 on success and
     * -1 after an SQLException is logged; endTransaction rolls back whenever
     * setTransactionSuccessful was not reached.
     */
    private int execute(SQLiteDatabase db, String createQuery, List<Object> args) {
        try {
            db.beginTransaction();
            db.execSQL(createQuery, args.toArray());
            db.setTransactionSuccessful();
            return 0;
        } catch (SQLException exception) {
            Log.e(TAG, "error in executing query : " + createQuery, exception);
        } finally {
            db.endTransaction();
        }
        return -1;
    }

    /**
     * Same behaviour for a statement without arguments; delete uses it.
     */
    protected int execute(SQLiteDatabase db, String createQuery) {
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

    // updates the row with the same name, or inserts a new one if there is none
    public int save(T item, SQLiteDatabase db) {
        String findName = "SELECT * FROM " + getTableName()
                + " WHERE name=" + DatabaseUtils.sqlEscapeString(String.valueOf(item.getName()));
        // Only the number of matches matters here; two or more rows with that name return -1 and
        // nothing is written.
        List<T> findArray = query(db, findName);
        if (findArray.size() == 1) {
            // update matches by name as well, since a non-null name takes priority in its WHERE
            // clause.
            return update(item, db);
        } else if (findArray.size() == 0) {
            return insert(item, db);
        }
        return -1;
    }

    abstract protected String getTableName();

    /**
     * Each call returns a new list that subclasses append to, so the order is the base columns
     * first and then each subclass's columns in turn. fillFromCursor must read the columns in that
     * same order.
     */
    protected List<String> getColumns() {
        List<String> list = new ArrayList<>();
        list.add("_id");
        list.add("name");
        list.add("rev");
        list.add("updateRequired");
        return list;
    }

    public List<T> selectAll(SQLiteDatabase db) {
        return query(db, buildSelectQuery());
    }

    /**
     * Reads the four base columns first, and subclasses call this before reading their own; only 1
     * in updateRequired sets enabled.
     */
    protected void fillFromCursor(T item, CursorReader cursor) {
        item.setId(cursor.readInt());
        item.setName(cursor.readString());
        item.setRevision(cursor.readInt());
        item.setEnabled(cursor.readInt() == 1);
    }

    protected abstract T createItem();

    /**
     * Condition placed after WHERE by buildSelectQuery; null or empty selects every row.
     */
    protected abstract String getFilter();

    public int insert(T item, SQLiteDatabase db) {
        List<Object> args = new ArrayList<>();
        String insertQuery = buildInsertQuery(item, db, args);
        return execute(db, insertQuery, args);
    }


    /**
     * Builds one item per row with createItem and fillFromCursor, and an empty result gives an
     * empty list. An exception while reading is logged and the items read so far are returned; the
     * cursor is closed afterwards.
     */
    public List<T> query(SQLiteDatabase db, String selectQuery) {
        List<T> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(selectQuery, null);
        CursorReader reader = new CursorReader(cursor);
        try {
            if (reader.moveToFirst()) {
                do {
                    T item = createItem();
                    fillFromCursor(item, reader);
                    list.add(item);
                } while (reader.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not get all items ", e);
        }
        cursor.close();
        return list;
    }

    public int update(T item, SQLiteDatabase db) {
        List<Object> args = new ArrayList<>();
        String updateQuery = buildUpdateQuery(item, args);
        // A successful build always adds the WHERE value, so empty args means it failed and
        // nothing is run.
        if (args.isEmpty()) {
            return -1;
        }
        return execute(db, updateQuery, args);
    }

    public int delete(T item, SQLiteDatabase db) {
        // Matches on the item's id, which is joined into the SQL text instead of bound.
        String deleteQuery = "DELETE FROM " + getTableName() +
                " WHERE _id=" + item.getId();
        return execute(db, deleteQuery);
    }

    /**
     * For a scenes table filtered to pack x this gives "SELECT _id , name , rev , updateRequired ,
     * inside , storage , localname , localdesc , parentpack_name FROM scenes WHERE
     * parentpack_name = 'x' ".
     */
    protected String buildSelectQuery() {
        String filter = getFilter();
        if (filter == null) {
            filter = "";
        }
        if (!filter.equals("")) {
            filter = " WHERE " + filter;
        }
        return buildSelectColumns()
                + " FROM " + getTableName() + filter;
    }

    /**
     * Joins getColumns with " , " after SELECT; the FROM part is added by the caller.
     */
    protected String buildSelectColumns() {
        boolean first = true;
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        for (String column : getColumns()) {
            if (first) {
                first = false;
            } else {
                builder.append(" , ");
            }
            builder.append(column);
        }
        return builder.toString();
    }
}
