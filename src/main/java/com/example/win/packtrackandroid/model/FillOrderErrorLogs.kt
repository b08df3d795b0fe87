/*
 * Keeps per-order, per-barcode error notes in the fillorder_errorlogs table of the shared SQLite
 * file. insert adds a stamped row. delete removes every row matching both the order number and the
 * barcode, so repeated inserts for the same pair are cleared together. Each method opens and
 * closes its own handle.
 */
package com.example.win.packtrackandroid.model

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Environment

import com.example.win.packtrackandroid.DBInfo

class FillOrderErrorLogs (internal var mContext: Context)
{
    val objWinFunction = WinFunction()
    internal var strNewDBPath : String = Environment.getExternalStorageDirectory().toString() + "/" + DBInfo.DBPath + DBInfo.DBFILE


    fun insert (pOrderNo: String, pOrderBarcode: String, pLogTeks: String)
    {

        // Stamps go into strDate and strDateTime, and both are taken from the device clock when
        // the call is made.
        val dateStr: String = objWinFunction.getDateWithFormat ("dd-MM-yyyy")
        val dateTime: String = objWinFunction.getDateWithFormat ("dd-MM-yyyy HH:mm:ss")

        try
        {
            var db : SQLiteDatabase = mContext.openOrCreateDatabase(strNewDBPath, SQLiteDatabase.OPEN_READWRITE, null)

            var inputSQL = "INSERT INTO fillorder_errorlogs " +
                    " (strOrderNo, strBarcode, strLogTeks, strDateTime, strDate)" +
                    " VALUES(?, ?, ?, ?, ?)"

            db.execSQL(inputSQL, arrayOf<Any>(pOrderNo, pOrderBarcode, pLogTeks, dateTime, dateStr))

            db.close()
        }
        catch (ex: Exception)
        {
            var str = ex.toString()
        }

    }

    fun delete (pOrderNo: String, pBarcode: String)
    {

        try
        {
            var db : SQLiteDatabase = mContext.openOrCreateDatabase(strNewDBPath, SQLiteDatabase.OPEN_READWRITE, null)

            // Both conditions must match, so a row for the same order with a different barcode
            // stays.
            var instSQL = "DELETE FROM fillorder_errorlogs " +
                    " WHERE strOrderNo = ?"  +
                    " AND strBarcode = ?"

            db.execSQL(instSQL, arrayOf<Any>(pOrderNo, pBarcode))

            db.close()
        }
        catch (ex: Exception)
        {
            var str = ex.toString()
        }

    }
}
