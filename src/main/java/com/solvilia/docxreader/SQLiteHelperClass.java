/*
 * Opens docxreader.db at schema version 1 and creates the favourites table on first open. The
 * insert and delete helpers take an already opened database from the caller, who owns opening and
 * closing it.
 */
package com.solvilia.docxreader;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The favourites table FAV_LISTT: one row per starred document, keyed by its path. */
public class SQLiteHelperClass extends SQLiteOpenHelper {

    public SQLiteHelperClass(Context context) {
        super(context, "docxreader.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order id, fileurl, filename, filesize, date is the index order
        // StartActivity's cursor reads back into SQLiteModel, so any new column must keep it.
        db.execSQL("CREATE TABLE FAV_LISTT (id INTEGER PRIMARY KEY AUTOINCREMENT, fileurl TEXT, filename TEXT, filesize TEXT, date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Nothing makes fileurl unique, so inserting the same path twice gives two rows.
     */
    public void insertdata(String fileurl, String filename, String filesize, String date, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("fileurl", fileurl);
        values.put("filename", filename);
        values.put("filesize", filesize);
        values.put("date", date);
        db.insert("FAV_LISTT", null, values);
    }

    public void deletedata(String fileurl, SQLiteDatabase db) {
        // Removes every row whose fileurl matches, duplicates included; the bound argument keeps
        // the path out of the SQL text.
        db.delete("FAV_LISTT", "fileurl = ?", new String[]{fileurl});
    }
}
