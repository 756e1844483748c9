/*
 * Stores Table rows in one table of a SQLite database that every instance shares. Every operation
 * goes through db(), which gets the shared database from openDatabase() and runs CREATE TABLE IF
 * NOT EXISTS once per database handle. Rows are Tuples, turned into ContentValues by toValues()
 * for writes; queries return a CursorResult that rebuilds Tuples from the cursor and must be
 * closed by the caller. addColumn() changes the stored table and the in-memory column arrays
 * together. beginTransaction(), setTransactionSuccessful() and endTransaction() are meant to be
 * called in that order on the same instance.
 */
package com.gallavio.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.gallavio.platform.PlatformFactory;

import java.io.IOException;
import java.util.Arrays;

/**
 * A {@link Table} in the app's SQLite database (one file in the app's database folder). The
 * table is created on first use; open and close only mark use, the database stays open.
 */
public class SQLTable implements Table {

    /**
     * File name in the app's database folder, opened with MODE_PRIVATE.
     */
    private static final String DB_NAME = "storage.db";

    /**
     * Static, so every SQLTable uses the same handle; openDatabase() swaps it under the class
     * lock.
     */
    private static SQLiteDatabase database;
    private static Context databaseContext;

    private final String name;
    /**
     * Not final because addColumn() replaces both arrays with longer copies.
     */
    private String[] colNames;
    private int[] colTypes;
    private final int keyIndex;
    private final boolean autoKey;

    /** The database this table was last created in. */
    private SQLiteDatabase createdIn;
    /**
     * Handle on which beginTransaction() started a transaction; null when none is open.
     */
    private SQLiteDatabase transactionDb;

    /**
     * @param colTypes 0 text, 1 integer
     * @param autoKey true when insert makes the key of a row without one (integer key)
     */
    public SQLTable(String name, String[] colNames, int[] colTypes, int keyIndex, boolean autoKey) {
        // colTypes must be as long as colNames, and keyIndex indexes both.
        this.name = name;
        this.colNames = colNames;
        this.colTypes = colTypes;
        this.keyIndex = keyIndex;
        this.autoKey = autoKey;
    }

    static String quote(String identifier) {
        // Double quotes let column and table names that are SQL keywords be used as identifiers.
        return "\"" + identifier + "\"";
    }

    /**
     * The app's database, opened again when the app context changed or it was closed.
     */
    private static synchronized SQLiteDatabase openDatabase() {
        Context context = PlatformFactory.getContext();
        // Contexts are compared by identity, so a new context object reopens the file and replaces
        // the shared handle.
        if (database == null || !database.isOpen() || databaseContext != context) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            databaseContext = context;
        }
        return database;
    }

    private synchronized SQLiteDatabase db() throws IOException {
        try {
            SQLiteDatabase db = openDatabase();
            // A reopened database is a new handle, so the create statement runs again; IF NOT
            // EXISTS makes that harmless for an existing table.
            if (createdIn != db) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
                for (int i = 0; i < colNames.length; i++) {
                    sql.append(i == 0 ? "" : ", ").append(quote(colNames[i]))
                            .append(colTypes[i] == 1 ? " INTEGER" : " TEXT");
                    if (i == keyIndex) {
                        // Example: key column "id" of type 1 with autoKey gives "id" INTEGER
                        // PRIMARY KEY AUTOINCREMENT; a text key gets plain PRIMARY KEY even when
                        // autoKey is set.
                        sql.append(autoKey && colTypes[i] == 1 ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                    }
                }
                db.execSQL(sql.append(")").toString());
                createdIn = db;
            }
            return db;
        } catch (SQLException e) {
            throw new IOException("Cannot open table " + name, e);
        }
    }

    @Override
    public void open() throws IOException {
        // Only makes sure the database is open and the table exists.
        db();
    }

    @Override
    public void close() {
    }

    @Override
    public QueryResult query() throws IOException {
        return query(null);
    }

    @Override
    public QueryResult query(QueryFilter filter) throws IOException {
        return query(filter, null);
    }

    @Override
    public QueryResult query(QueryFilter filter, int orderByCol, boolean ascending) throws IOException {
        // Example: orderByCol 2 with ascending true orders by the third column name followed by
        // ASC.
        return query(filter, quote(colNames[orderByCol]) + (ascending ? " ASC" : " DESC"));
    }

    private QueryResult query(QueryFilter filter, String orderBy) throws IOException {
        String[] columns = new String[colNames.length];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = quote(colNames[i]);
        }
        try {
            // A null filter means no WHERE clause. The cursor is owned by the returned
            // CursorResult, which must be closed.
            Cursor cursor = db().query(quote(name), columns,
                    filter == null ? null : filter.getSelection(),
                    filter == null ? null : filter.getSelectionArgs(),
                    null, null, orderBy);
            // Gets the current colNames array; a later addColumn() swaps in a new array, so this
            // result keeps reading the old columns.
            return new CursorResult(cursor, colNames, keyIndex);
        } catch (SQLException e) {
            throw new IOException("Cannot query table " + name, e);
        }
    }

    @Override
    public QueryFilter createQueryFilter() {
        return new QueryFilter(colNames);
    }

    @Override
    public int getColIndexOrThrow(String colName) {
        return Tuple.indexOf(colNames, colName);
    }

    @Override
    public void reset() throws IOException {
        try {
            // A null WHERE deletes every row but keeps the table.
            db().delete(quote(name), null, null);
        } catch (SQLException e) {
            throw new IOException("Cannot reset table " + name, e);
        }
    }

    @Override
    public Tuple createNewRow() {
        return new Tuple(colNames, keyIndex);
    }

    @Override
    public Tuple createNewRow(Object key) {
        Tuple row = createNewRow();
        row.put(keyIndex, key);
        return row;
    }

    @Override
    public void insert(Tuple row) throws IOException {
        try {
            // The key is written when set. A duplicate key makes insertOrThrow throw, which is
            // reported as IOException.
            long rowId = db().insertOrThrow(quote(name), null, toValues(row, true));
            // The new rowid is written back only for an auto key the caller left null; with
            // INTEGER PRIMARY KEY that rowid is the key.
            if (autoKey && row.getKey() == null) {
                row.put(keyIndex, rowId);
            }
        } catch (SQLException e) {
            throw new IOException("Cannot insert into table " + name, e);
        }
    }

    @Override
    public void update(Tuple row) throws IOException {
        ContentValues values = toValues(row, false);
        // A row with nothing set but its key would give an empty SET clause, so no statement is
        // run.
        if (values.size() == 0) {
            return;
        }
        try {
            // The key is bound in its string form, e.g. key 42 as "42", and only that row changes.
            db().update(quote(name), values, quote(colNames[keyIndex]) + " = ?",
                    new String[] {String.valueOf(row.getKey())});
        } catch (SQLException e) {
            throw new IOException("Cannot update table " + name, e);
        }
    }

    @Override
    public void delete(Object key) throws IOException {
        try {
            db().delete(quote(name), quote(colNames[keyIndex]) + " = ?", new String[] {String.valueOf(key)});
        } catch (SQLException e) {
            throw new IOException("Cannot delete from table " + name, e);
        }
    }

    private ContentValues toValues(Tuple row, boolean withKey) {
        ContentValues values = new ContentValues();
        String[] rowCols = row.getColNames();
        for (int i = 0; i < rowCols.length; i++) {
            // Unset fields are left out, so update() touches only the fields set on the row. For
            // update() the key is left out of the values and used only in the WHERE clause.
            if (!row.isSet(i) || (i == keyIndex && !withKey)) {
                continue;
            }
            Object value = row.getField(i);
            if (value == null) {
                // A field set to null stores NULL, which differs from an unset field that is
                // skipped.
                values.putNull(rowCols[i]);
            } else if (value instanceof Number) {
                // Every Number is stored through longValue(), matching the INTEGER columns.
                values.put(rowCols[i], ((Number) value).longValue());
            } else {
                values.put(rowCols[i], value.toString());
            }
        }
        return values;
    }

    public void beginTransaction() throws IOException {
        SQLiteDatabase db = db();
        db.beginTransaction();
        // Remembering the handle lets setTransactionSuccessful() and endTransaction() act on the
        // same database even if openDatabase() reopens it in between.
        transactionDb = db;
    }

    public void setTransactionSuccessful() {
        // Without an open transaction the call is ignored.
        if (transactionDb != null) {
            transactionDb.setTransactionSuccessful();
        }
    }

    /**
     * Commits when marked successful, else rolls back; does nothing when no transaction was begun.
     */
    public void endTransaction() throws IOException {
        SQLiteDatabase db = transactionDb;
        // Cleared before ending, so a failing end does not leave a stale handle, and a second call
        // does nothing.
        transactionDb = null;
        if (db != null) {
            try {
                db.endTransaction();
            } catch (SQLException | IllegalStateException e) {
                throw new IOException("Cannot end transaction on table " + name, e);
            }
        }
    }

    /**
     * Adds a column to the stored table, existing rows getting defaultValue; a column already
     * there is left as it is. type "long" makes an integer column, any other a text one.
     */
    public void addColumn(String colName, String type, String defaultValue) throws IOException {
        boolean integer = "long".equals(type);
        try {
            SQLiteDatabase db = db();
            boolean exists;
            // LIMIT 0 reads only the column names, not the rows.
            try (Cursor cursor = db.rawQuery("SELECT * FROM " + quote(name) + " LIMIT 0", null)) {
                exists = cursor.getColumnIndex(colName) >= 0;
            }
            if (!exists) {
                // ALTER gives existing rows NULL in the new column; the UPDATE then sets
                // defaultValue on every row.
                db.execSQL("ALTER TABLE " + quote(name) + " ADD COLUMN " + quote(colName) + (integer ? " INTEGER" : " TEXT"));
                if (defaultValue != null) {
                    db.execSQL("UPDATE " + quote(name) + " SET " + quote(colName) + " = ?", new Object[] {defaultValue});
                }
            }
        } catch (SQLException e) {
            throw new IOException("Cannot add column " + colName + " to table " + name, e);
        }
        // The in-memory arrays grow only when the name is new, so later queries and toValues()
        // include the column. createdIn is unchanged, so no create statement runs.
        if (!Arrays.asList(colNames).contains(colName)) {
            colNames = Arrays.copyOf(colNames, colNames.length + 1);
            colNames[colNames.length - 1] = colName;
            colTypes = Arrays.copyOf(colTypes, colTypes.length + 1);
            colTypes[colTypes.length - 1] = integer ? 1 : 0;
        }
    }

    private static class CursorResult implements QueryResult {

        private final Cursor cursor;
        private final String[] colNames;
        private final int keyIndex;

        CursorResult(Cursor cursor, String[] colNames, int keyIndex) {
            this.cursor = cursor;
            this.colNames = colNames;
            this.keyIndex = keyIndex;
        }

        @Override
        public boolean hasMoreElements() {
            // The position starts at -1. With 3 rows this is true at -1, 0 and 1 and false at 2; a
            // closed cursor reports no more rows.
            return !cursor.isClosed() && cursor.getPosition() + 1 < cursor.getCount();
        }

        @Override
        public Tuple nextElement() {
            cursor.moveToNext();
            Tuple row = new Tuple(colNames, keyIndex);
            for (int i = 0; i < colNames.length; i++) {
                // Cursor column i is colNames[i] because the query listed the columns in that
                // order. NULL fields stay unloaded, INTEGER loads as long, and any other type,
                // REAL included, as a string.
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL:
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        row.load(i, cursor.getLong(i));
                        break;
                    default:
                        row.load(i, cursor.getString(i));
                }
            }
            return row;
        }

        @Override
        public void close() {
            // After closing, hasMoreElements() returns false.
            cursor.close();
        }
    }
}
