/*
 * Keeps notes, each an id and a title, in the notes table of the NoteDb SQLite database, with
 * methods to list, add, rename and delete them. It holds the last database and the getNotes cursor
 * in fields for releaseResources to close, so that call needs an earlier getNotes. An upgrade
 * drops and recreates the table.
 */
package com.jalrotra.URL_Saver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class NotesDbHelper extends SQLiteOpenHelper {
    private SQLiteDatabase db;
    private ContentValues values;
    private Cursor cursor;

    NotesDbHelper(Context context) {
        super(context, "NoteDb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table notes(_id integer primary key,title text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists notes");
        onCreate(db);
    }

    public final Cursor getNotes() {
        db = this.getReadableDatabase();
        // Returns every note with all columns, unfiltered and unsorted.
        cursor = db.query("notes", null, null, null, null, null, null);
        return cursor;
    }

    public final void addNote(String title) {
        db = this.getWritableDatabase();
        values = new ContentValues();
        values.put("title", title);
        db.insert("notes", null, values);
        values.clear();
    }

    public final void updateNote(String rowId, String title) {
        db = this.getWritableDatabase();
        values = new ContentValues();
        values.put("title", title);
        // rowId is compared with _id; if no row matches, nothing changes.
        db.update("notes", values, "_id=?", new String[]{String.valueOf(rowId)});
        values.clear();
    }

    public final void releaseResources() {
        db.close();
        cursor.close();
    }

    public final void deleteNote(String rowId) {
        db = this.getWritableDatabase();
        // Removes only the matching row; any marks tied to the note are left as they are.
        db.delete("notes", "_id=?", new String[]{String.valueOf(rowId)});
    }

}
