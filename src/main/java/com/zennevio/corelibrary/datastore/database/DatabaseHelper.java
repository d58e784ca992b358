/*
 * Lazily creates one SQLiteOpenHelper for "corelibrary.db" at schema version 1. The synchronized
 * getter makes concurrent first calls share a single instance.
 */
package com.zennevio.corelibrary.datastore.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用数据库（单例）；表由各自的使用者建立
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "corelibrary.db";
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, NAME, null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the static instance from pinning the Activity
            // that first asked for it.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
