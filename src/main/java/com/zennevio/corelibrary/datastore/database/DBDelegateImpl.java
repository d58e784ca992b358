/*
 * Holds the DatabaseHelper returned by DatabaseHelper.getInstance for the given context, plus a
 * private lock object.
 */
package com.zennevio.corelibrary.datastore.database;

import android.content.Context;

public class DBDelegateImpl {
    private final Object lock = new Object();
    private DatabaseHelper database = null;

    public DBDelegateImpl(Context context) {
        database = DatabaseHelper.getInstance(context);
    }
}
