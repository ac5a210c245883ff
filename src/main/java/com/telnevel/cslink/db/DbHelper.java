/*
 * Opens the app's SQLite database at version 1 and, only when the database file is first created,
 * runs the table-creation SQL supplied by InfoDb.
 */
package com.telnevel.cslink.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnevel.cslink.db.service.InfoDb;

/**
 * CSLink DB
 * */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "cslink.db";
    private static final int DB_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(InfoDb.getQueryForCreateTable());
    }

    /**
     * Nothing is migrated here, so raising DB_VERSION leaves the existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
