/*
 * Stores marks in the marks table of the MarksBD SQLite database. Each row has a title column,
 * which the queries match against a directory id, plus name, href and icon. Methods keep the last
 * opened database in a field, and findByTitle keeps its cursor, so releaseResources can close
 * both; releaseResources therefore needs an earlier findByTitle. An upgrade drops the table and
 * recreates it, which loses every row.
 */
package com.jalrotra.URL_Saver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class MarksDbHelper extends SQLiteOpenHelper {

    private SQLiteDatabase db;
    private ContentValues values;
    private Cursor cursor;

    MarksDbHelper(Context context) {
        super(context, "MarksBD", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table marks(_id integer primary key,title text, name text, href text, icon text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists marks");
        onCreate(db);
    }

    public final Cursor findByTitle(String directoryId) {
        db = this.getReadableDatabase();
        // Finds rows whose title column equals directoryId exactly. A null directoryId becomes the
        // string "null".
        cursor = db.query("marks", null, "title = ?", new String[]{String.valueOf(directoryId)}, null, null, null);
        return cursor;
    }

    public final void releaseResources() {
        db.close();
        cursor.close();
    }

    public final void updateMark(MarkItem markItem) {
        db = this.getWritableDatabase();
        values = new ContentValues();
        values.put("title", markItem.title);
        values.put("name", markItem.name);
        values.put("href", markItem.href);
        values.put("icon", markItem.icon);
        // Matches the row by id and overwrites all four columns, so a null field in markItem
        // clears the stored value.
        db.update("marks", values, "_id=?", new String[]{String.valueOf(markItem.id)});
        values.clear();
    }

    public final void addMark(String title, String name, String href, String icon) {
        // Uses a local handle and closes it, which leaves the db field untouched.
        final SQLiteDatabase db = this.getWritableDatabase();
        values = new ContentValues();
        values.put("title", title);
        values.put("name", name);
        values.put("href", href);
        values.put("icon", icon);
        db.insert("marks", null, values);
        db.close();
        values.clear();
    }

    public final void deleteMark(String id) {
        db = this.getWritableDatabase();
        db.delete("marks", "_id=?", new String[]{String.valueOf(id)});
    }

    public final void deleteMarkByTitle(String directoryId) {
        db = this.getWritableDatabase();
        // Deletes every mark whose title equals directoryId; a null id is matched as the string
        // "null".
        db.delete("marks", "title=?", new String[]{String.valueOf(directoryId)});
    }
}
