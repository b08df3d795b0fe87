/*
 * Stores text settings by key in an OPTIONS table and empties fixed groups of tables, all in one
 * SQLite database file on external storage. Every method opens its own connection to that path and
 * closes it before returning, so no connection is held between calls. get and set read and upsert
 * one row matched by Entry. executeQuery runs any SQL statement given to it, and the two clear
 * methods delete every row of their fixed tables.
 */
package com.example.win.packtrackandroid.model

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import android.util.Log

import com.example.win.packtrackandroid.DBInfo

class Options {

    internal var mContext: Context
    /**
     * External storage root, a slash, then DBInfo.DBPath and DBInfo.DBFILE joined with no
     * separator between the two; it is built once here.
     */
    internal var strNewDBPath: String

    constructor(mContext: Context) {
        this.mContext = mContext
        strNewDBPath = Environment.getExternalStorageDirectory().toString() + "/" + DBInfo.DBPath + DBInfo.DBFILE
    }

    /**
     * Returns the Value column of the first row whose Entry matches. It returns "" when no row
     * matches or any exception is thrown, so callers cannot tell a missing key from an empty
     * stored value.
     */
    fun get(Entry: String): String {
        var value = ""
        try {
            val db = mContext.openOrCreateDatabase(strNewDBPath, Context.MODE_PRIVATE, null)
            // Entry is passed as a bind argument rather than spliced into the SQL text.
            val cursor = db.rawQuery("select * from OPTIONS where Entry=?", arrayOf(Entry))
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    value = cursor.getString(cursor.getColumnIndex("Value"))
                }
                cursor.close()
            }
            db.close()
        } catch (e: Exception) {

        }

        return value
    }

    /**
     * Upsert: an existing row for Entry is updated, otherwise a new row is inserted. Exceptions
     * are swallowed, so a failed write stays silent; the connection is closed either way.
     */
    fun set(Entry: String, Value: String) {
        var db: SQLiteDatabase? = null
        try {
            db = mContext.openOrCreateDatabase(strNewDBPath, Context.MODE_PRIVATE, null)
            val cursor = db.rawQuery("SELECT * FROM OPTIONS WHERE Entry=?", arrayOf(Entry))

            var row_exist = false
            // A count above zero picks the update branch; if several rows share the Entry, that
            // update changes all of them.
            if (cursor != null && cursor.getCount() > 0) {
                row_exist = true
            }
            cursor?.close()

            if (row_exist) {
                db.execSQL("update OPTIONS set Value=? where Entry=?", arrayOf<Any>(Value, Entry))
            } else {
                db.execSQL("insert into OPTIONS (Entry, Value) " + "VALUES(?, ?)", arrayOf<Any>(Entry, Value))
            }
        } catch (e: Exception) {
            e.toString()
        } finally {
            db?.close()
        }

    }

    /**
     * Runs one statement with no bind arguments. An error from execSQL is logged with an empty tag
     * and not rethrown, while an exception raised while opening the database reaches the caller.
     */
    fun executeQuery(strQuery: String) {
        val strDBPath = Environment.getExternalStorageDirectory().toString() + "/" + DBInfo.DBPath + DBInfo.DBFILE
        val dbDelete = mContext.openOrCreateDatabase(strDBPath, Context.MODE_PRIVATE, null)
        try {
            dbDelete.execSQL(strQuery)
        } catch (e: Exception) {
            Log.d("", e.toString())
        } finally {
            dbDelete.close()
        }
    }

    fun clearTransactionData() {
        val strDBPath = Environment.getExternalStorageDirectory().toString() + "/" + DBInfo.DBPath + DBInfo.DBFILE
        // Empties the fill order and add inventory tables; data_logs keeps its rows
        val dbDelete = mContext.openOrCreateDatabase(strDBPath, Context.MODE_PRIVATE, null)
        // Tables are emptied in array order, and an exception from any DELETE propagates to the
        // caller before the later tables are reached.
        for (table in arrayOf("fillorder_history", "fillorder_errorlogs", "fillorder_logs", "add_inventory")) {
            dbDelete.execSQL("DELETE FROM " + table)
        }
        dbDelete.close()
    }

    fun clearMasterData() {
        val strDBPath = Environment.getExternalStorageDirectory().toString() + "/" + DBInfo.DBPath + DBInfo.DBFILE
        // Empties the options and the stored user
        val dbDelete = mContext.openOrCreateDatabase(strDBPath, Context.MODE_PRIVATE, null)
        for (table in arrayOf("options", "user_information")) {
            dbDelete.execSQL("DELETE FROM " + table)
        }
        dbDelete.close()
    }
}
