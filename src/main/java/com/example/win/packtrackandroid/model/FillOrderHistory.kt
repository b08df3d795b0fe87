/*
 * Tracks the quantities filled per order in the fillorder_history table of the shared SQLite file.
 * Rows are inserted with a status given by the caller, and each can have its quantity changed or
 * be removed by order number plus _id. updateState flips every row of an order to 'Y'.
 * sumQtyLocalOnly counts only rows still marked 'N', so its total falls to 0 once updateState runs
 * for that order. Each method opens and closes its own handle, and calls share no state beyond the
 * file.
 */
package com.example.win.packtrackandroid.model

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Environment

import com.example.win.packtrackandroid.DBInfo

class FillOrderHistory (internal var mContext: Context)
{
    val objWinFunction = WinFunction()
    internal var strNewDBPath : String =
            Environment.getExternalStorageDirectory().toString() + "/" + DBInfo.DBPath + DBInfo.DBFILE


    fun insert (pOrderNo: String, pOrderBarcode: String,
                pQty: String, pOrderStatus: String)
    {

        // Only the day part is stored, so unlike the log tables this row keeps no time of day.
        val dateStr: String = objWinFunction.getDateWithFormat ("dd-MM-yyyy")

        try
        {
            val db : SQLiteDatabase = mContext.openOrCreateDatabase(strNewDBPath, SQLiteDatabase.OPEN_READWRITE, null)

            val inputSQL = "INSERT INTO fillorder_history " +
                    " (strOrderNo, strBarcode, intQty, strDate, strStatus)" +
                    " VALUES(?, ?, ?, ?, ?)"

            db.execSQL(inputSQL, arrayOf<Any>(pOrderNo, pOrderBarcode, pQty, dateStr, pOrderStatus))

            db.close()
        }
        catch (e : Exception)
        {
            val errorMsg = e.toString()
        }
    }

    fun updateQty (pOrderNo: String, pID: String, pQty: String)
    {
        try
        {
            val db : SQLiteDatabase = mContext.openOrCreateDatabase(strNewDBPath, SQLiteDatabase.OPEN_READWRITE, null)

            // Matching on strOrderNo as well as _id means an _id belonging to another order
            // updates nothing. The 1=1 term is always true and only lets the AND conditions
            // follow.
            val instSQL = "UPDATE fillorder_history SET " +
                    " intQty = ?" +
                    " WHERE 1=1 AND strOrderNo = ?" +
                    " AND _id = ? "

            db.execSQL(instSQL, arrayOf<Any>(pQty, pOrderNo, pID))

            db.close()
        }
        catch (e : Exception)
        {
            var errorMsg = e.toString()
        }

    }

    fun updateState (pOrderNo: String)
    {
        try
        {
            var db : SQLiteDatabase = mContext.openOrCreateDatabase(strNewDBPath, SQLiteDatabase.OPEN_READWRITE, null)

            // The status is a fixed literal, so every row of the order becomes 'Y', including rows
            // that were inserted with other statuses.
            var instSQL = "UPDATE fillorder_history SET " +
                    " strStatus = 'Y' " +
                    " WHERE 1=1 " +
                    " AND strOrderNo = ?"

            db.execSQL(instSQL, arrayOf<Any>(pOrderNo))

            db.close()
        }
        catch (e : Exception)
        {
            var errorMsg = e.toString()
        }

    }

    fun delete (pOrderNo: String, pID: String)
    {
        try
        {
            val db : SQLiteDatabase = mContext.openOrCreateDatabase(strNewDBPath, SQLiteDatabase.OPEN_READWRITE, null)

            // Deletes at most the one row with this _id, and only if that row belongs to the given
            // order.
            val instSQL = "DELETE FROM fillorder_history " +
                    " WHERE strOrderNo = ?" +
                    " AND _id = ?"

            db.execSQL(instSQL, arrayOf<Any>(pOrderNo, pID))

            db.close()
        }
        catch (e : Exception)
        {
            val errorMsg = e.toString()
        }

    }

    fun sumQtyLocalOnly (pOrderNo: String): String
    {
        var totQty = 0

        try
        {
            var db : SQLiteDatabase = mContext.openOrCreateDatabase(strNewDBPath, SQLiteDatabase.OPEN_READWRITE, null)

            // COALESCE turns the NULL that SUM gives over no matching rows into 0, so the query
            // always yields exactly one row. For example, 'N' rows holding 3 and 5 yield 8, and
            // the method returns "8". If anything throws, it returns "0".
            var mySQL  = "SELECT COALESCE(SUM(intQty),0) as intQty FROM fillorder_history " +
                    " WHERE strOrderNo = ?" +
                    " AND strStatus = 'N'"

            val c: Cursor? = db.rawQuery(mySQL, arrayOf(pOrderNo))

            c?.let {
                if (c.moveToFirst ())
                {
                    // The aggregate returns a single row, so this loop body runs once.
                    do {
                        totQty = c.getInt (c.getColumnIndex("intQty"))
                    }
                    while (c.moveToNext ())
                }
                c.close()
            }

            db.close()
        }
        catch (e: Exception)
        {
            val errorMsg = e.toString()
        }

        return totQty.toString()

    }

    fun isExist (pOrderNo: String, pStatus: String) : Boolean
    {
        var isExistData: Boolean = false

        try
        {
            var db : SQLiteDatabase = mContext.openOrCreateDatabase(strNewDBPath, SQLiteDatabase.OPEN_READWRITE, null)

            var mySQL  = "SELECT _id FROM fillorder_history " +
                    " WHERE strOrderNo = ?" +
                    " AND strStatus = ?"

            // Returns true when at least one row has this order number and exactly this status
            // string. It returns false when nothing matches or when an exception is thrown.
            val c: Cursor? = db.rawQuery(mySQL, arrayOf(pOrderNo, pStatus))

            c?.let {
                if (c.getCount() > 0)
                    isExistData = true
                c.close()
            }

            db.close()

        }
        catch (e: Exception)
        {
            val errorMsg = e.toString()
        }

        return isExistData
    }
}
