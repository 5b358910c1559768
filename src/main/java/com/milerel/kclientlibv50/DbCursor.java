package com.milerel.kclientlibv50;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** A forward cursor over the form database (Android SQLite); query errors land in lastError. */
public class DbCursor {
    final SQLiteDatabase database;
    Cursor cursor;
    String lastError = "";

    public DbCursor(SQLiteDatabase database) {
        this.database = database;
    }

    /** Runs the query and moves to its first row; false (with lastError set) when it fails. */
    public boolean query(String sql) {
        close();
        try {
            cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            lastError = "";
            return true;
        } catch (Exception e) {
            lastError = String.valueOf(e.getMessage());
            return false;
        }
    }

    public void moveFirst() {
        if (cursor != null)
            cursor.moveToFirst();
    }

    public boolean isEof() {
        return cursor == null || cursor.isAfterLast() || cursor.getCount() == 0;
    }

    public void moveNext() {
        if (cursor != null)
            cursor.moveToNext();
    }

    /** The column of the current row as text; "" for NULL. */
    public String getString(int column) {
        String s = cursor.getString(column);
        return s == null ? "" : s;
    }

    public void close() {
        if (cursor != null)
            cursor.close();
        cursor = null;
    }
}
