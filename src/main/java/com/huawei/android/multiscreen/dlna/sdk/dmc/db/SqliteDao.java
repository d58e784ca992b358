/*
 * Runs the cache's SQL through static calls that each first get the writable database from getDb.
 * getDb keeps one DlnaDBHelper for the Context that DlnaManager currently holds, and builds a new
 * one when that Context object changes. Reads hand back an open Cursor that the caller must close.
 * Single inserts and deletes compile a statement, bind the arguments as strings and close it
 * again. SQL failures are logged and turned into null or -1. The two batch methods differ only in
 * whether one failing statement cancels the whole transaction or is skipped.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.List;

/**
 * Runs the cache's SQL on the database of the context DlnaManager was initialised with. Every
 * statement takes its values as bound parameters.
 */
public final class SqliteDao
{
    private static final String TAG = "SqliteDao";

    /**
     * Shared by all calls and replaced, together with helperContext, only inside the synchronized
     * getDb.
     */
    private static DlnaDBHelper helper;

    private static Context helperContext;

    private SqliteDao()
    {
    }

    /**
     * Returns null when DlnaManager has no context yet, and each caller turns that into null, -1
     * or a silent return.
     */
    private static synchronized SQLiteDatabase getDb()
    {
        Context context = DlnaManager.getInstance().getContext();
        if (context == null)
        {
            DebugLog.e(TAG, "no context: DlnaManager is not initialised");
            return null;
        }
        // The Context is compared by identity: a different Context object gets a new helper, and
        // the same object reuses the old one.
        if (helper == null || helperContext != context)
        {
            helper = new DlnaDBHelper(context);
            helperContext = context;
        }
        return helper.getWritableDatabase();
    }

    /** Returns an open cursor, or null for an empty statement or a failed query. */
    public static Cursor query(String sql, String[] args)
    {
        if (TextUtils.isEmpty(sql))
        {
            return null;
        }
        SQLiteDatabase db = getDb();
        if (db == null)
        {
            return null;
        }
        try
        {
            // The cursor stays open and goes to the caller; DlnaBaseInfo.readAll is one reader
            // that closes it.
            return db.rawQuery(sql, args);
        }
        catch (SQLException e)
        {
            DebugLog.e(TAG, "query failed: " + sql, e);
            return null;
        }
    }

    /** Runs all statements in one transaction; a failing statement rolls all of them back. */
    public static void batchExecSQL(List<String> sqls, List<Object[]> values)
    {
        SQLiteDatabase db = getDb();
        if (db == null || sqls == null)
        {
            return;
        }
        db.beginTransaction();
        try
        {
            for (int i = 0; i < sqls.size(); i++)
            {
                // A null values list, or a null entry in it, runs the statement with no arguments;
                // for example sqls [A, B] with values [argsA, null] runs A with argsA and B with
                // an empty array.
                Object[] args = values == null ? null : values.get(i);
                db.execSQL(sqls.get(i), args == null ? new Object[0] : args);
            }
            // Reached only if no statement threw, so endTransaction commits; after a caught
            // SQLException it rolls everything back.
            db.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            DebugLog.e(TAG, "batchExecSQL failed", e);
        }
        finally
        {
            db.endTransaction();
        }
    }

    /** Runs the inserts in one transaction; a row that fails is skipped and the others are kept. */
    public static void batchExecInsert(List<String> sqls, List<Object[]> values)
    {
        SQLiteDatabase db = getDb();
        if (db == null || sqls == null)
        {
            return;
        }
        db.beginTransaction();
        try
        {
            for (int i = 0; i < sqls.size(); i++)
            {
                // The try sits inside the loop, so a failing row is logged and the next one still
                // runs.
                try
                {
                    Object[] args = values == null ? null : values.get(i);
                    db.execSQL(sqls.get(i), args == null ? new Object[0] : args);
                }
                catch (SQLException e)
                {
                    DebugLog.e(TAG, "batchExecInsert skips a row: " + sqls.get(i), e);
                }
            }
            // Marked successful even when rows were skipped, so every row that did run is
            // committed.
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /** Returns the number of rows deleted, or -1 on failure. */
    public static int delete(String sql, String[] args)
    {
        SQLiteDatabase db = getDb();
        if (db == null)
        {
            return -1;
        }
        SQLiteStatement st = null;
        try
        {
            st = db.compileStatement(sql);
            if (args != null)
            {
                // Each array element is bound as a string to the placeholders in order, the first
                // element to index 1.
                st.bindAllArgsAsStrings(args);
            }
            // Gives the number of rows the statement changed.
            return st.executeUpdateDelete();
        }
        catch (SQLException e)
        {
            DebugLog.e(TAG, "delete failed: " + sql, e);
            return -1;
        }
        finally
        {
            if (st != null)
            {
                st.close();
            }
        }
    }

    /** Returns the new row id, or -1 on failure. */
    public static long insert(String sql, String[] args)
    {
        SQLiteDatabase db = getDb();
        if (db == null)
        {
            return -1;
        }
        SQLiteStatement st = null;
        try
        {
            st = db.compileStatement(sql);
            if (args != null)
            {
                st.bindAllArgsAsStrings(args);
            }
            return st.executeInsert();
        }
        catch (SQLException e)
        {
            DebugLog.e(TAG, "insert failed: " + sql, e);
            return -1;
        }
        finally
        {
            if (st != null)
            {
                st.close();
            }
        }
    }
}
