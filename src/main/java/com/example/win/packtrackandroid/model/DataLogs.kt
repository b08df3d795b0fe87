/*
 * Appends a free-text log line to the data_logs table of the shared SQLite file, stamped with both
 * the full date-time and the date alone. Each call opens, writes and closes its own handle.
 */
package com.example.win.packtrackandroid.model

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Environment

import com.example.win.packtrackandroid.DBInfo

class DataLogs(internal var mContext: Context)
{
    val objWinFunction = WinFunction()
    internal var strNewDBPath : String =
        Environment.getExternalStorageDirectory().toString() + "/" + DBInfo.DBPath + DBInfo.DBFILE

    fun insert (pLogs: String)
    {
        // Both stamps are read from the device clock at call time. strDate holds only the day
        // part, and strDateTime adds the time.
        val dateStr: String = objWinFunction.getDateWithFormat ("dd-MM-yyyy")
        val dateTime: String = objWinFunction.getDateWithFormat ("dd-MM-yyyy HH:mm:ss")

        try
        {
            val db : SQLiteDatabase = mContext.openOrCreateDatabase(strNewDBPath, SQLiteDatabase.OPEN_READWRITE, null)

            val inputSQL = "INSERT INTO data_logs " +
                    " (strLogTeks, strDateTime, strDate)" +
                    " VALUES(?, ?, ?)"

            db.execSQL(inputSQL, arrayOf<Any>(pLogs, dateTime, dateStr))

            db.close()
        }
        catch (e : Exception)
        {
            val errorMsg = e.toString()
        }
    }
}
