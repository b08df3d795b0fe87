/*
 * Appends a free-text line to the fillorder_logs table of the shared SQLite file, stamped with a
 * full date-time string and a day-only string. It follows the same pattern as the data_logs writer
 * but targets a separate table. Each call opens, writes and closes its own handle.
 */
package com.example.win.packtrackandroid.model

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Environment

import com.example.win.packtrackandroid.DBInfo

class FillOrderLogs (internal var mContext: Context)
{
    val objWinFunction = WinFunction()
    internal var strNewDBPath : String = Environment.getExternalStorageDirectory().toString() + "/" + DBInfo.DBPath + DBInfo.DBFILE

    fun insert (pLogs: String)
    {
        val dateStr: String = objWinFunction.getDateWithFormat ("dd-MM-yyyy")
        val dateTime: String = objWinFunction.getDateWithFormat ("dd-MM-yyyy HH:mm:ss")

        try
        {
            var db : SQLiteDatabase = mContext.openOrCreateDatabase(strNewDBPath, SQLiteDatabase.OPEN_READWRITE, null)

            var inputSQL = "INSERT INTO fillorder_logs " +
                    " (strLogTeks, strDateTime, strDate)" +
                    " VALUES(?, ?, ?)"

            // The bind order must follow the column list: the log text first, then strDateTime,
            // then strDate.
            db.execSQL(inputSQL, arrayOf<Any>(pLogs, dateTime, dateStr))

            db.close()
        }
        catch (ex: Exception)
        {
            val str = ex.toString()
        }

    }
}
