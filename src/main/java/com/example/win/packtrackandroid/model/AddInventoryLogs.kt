/*
 * Records scanned inventory rows in the add_inventory table of a SQLite file on external storage.
 * It can also clear that table and check whether a barcode is already recorded. Each method opens
 * its own read-write handle from strNewDBPath, runs one statement and closes it, so calls need no
 * set order and share no open connection.
 */
package com.example.win.packtrackandroid.model

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Environment

import com.example.win.packtrackandroid.DBInfo

class AddInventoryLogs(internal var mContext: Context)
{
    val objWinFunction = WinFunction()
    /**
     * Built once per instance from the external storage root plus DBInfo.DBPath and DBInfo.DBFILE,
     * and every method of this class opens this same file.
     */
    internal var strNewDBPath : String =
            Environment.getExternalStorageDirectory().toString() + "/" + DBInfo.DBPath + DBInfo.DBFILE

    fun insert (pBarcode : String, pProduct : String, pCrop : String,
                pQty : String, pTicket : String)
    {
        try
        {
            // The row timestamp comes from the device clock at the moment of the call, not from
            // the caller.
            val dateTime: String = objWinFunction.getDateWithFormat ("dd-MM-yyyy HH:mm:ss")

            val db : SQLiteDatabase = mContext.openOrCreateDatabase(strNewDBPath, SQLiteDatabase.OPEN_READWRITE, null)

            val inputSQL = "INSERT INTO add_inventory " +
                    " (strBarcode, strProduct,  strCrop, intQty, strTicket, strDateTime)" +
                    " VALUES(?, ?, ?, ?, ?, ?)"

            // Values are bound as parameters, so quotes in a barcode or product name cannot change
            // the statement. pQty is bound as the string it was given.
            db.execSQL(inputSQL, arrayOf<Any>(pBarcode, pProduct, pCrop, pQty, pTicket, dateTime))
            db.close()
        }
        catch (e : Exception)
        {
            val errorMsg = e.toString()
        }
    }

    fun delete ()
    {
        try
        {
            val db: SQLiteDatabase = mContext.openOrCreateDatabase(strNewDBPath, SQLiteDatabase.OPEN_READWRITE, null)

            // Removes every row in the table, not only the rows for one barcode.
            db.execSQL("DELETE FROM add_inventory")

            db.close()
        }
        catch (e: Exception)
        {
            val errorMsg = e.toString()
        }
    }

    /**
     * Returns true once at least one row has exactly this barcode. It stays false when no row
     * matches or when opening or querying throws.
     */
    fun isExist (pBarcode: String) : Boolean
    {
        var isExistData: Boolean = false

        try
        {
            val db : SQLiteDatabase = mContext.openOrCreateDatabase(strNewDBPath, SQLiteDatabase.OPEN_READWRITE, null)

            val mySQL  = "SELECT _id FROM add_inventory " +
                    " WHERE strBarcode = ?"

            val c: Cursor? = db.rawQuery(mySQL, arrayOf(pBarcode))

            if ( c!= null )
            {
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
