/*
 * Sets up the app's on-device storage: a folder under a fixed onboard location, a signatures
 * folder, and an SQLite database file on external storage holding seven tables. StartDB runs three
 * steps in order: create folders, open the database at strNewDBPath and create each table if
 * absent, then close it and ask the media scanner to index the file. Each step has its own
 * try/catch that logs and continues, so a folder failure does not stop table creation. The db
 * field holds the last opened handle, and it is closed after each use.
 */
package com.example.win.packtrackandroid

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.media.MediaScannerConnection
import android.os.Environment
import android.util.Log
import java.io.File

class DBCreator(internal var mContext: Context) {
    internal var db: SQLiteDatabase? = null
    /**
     * Built once per instance from the external storage root plus DBInfo values, so later changes
     * to DBInfo do not affect it; a root of "/x" gives "/x/ADSPacktrack/ADSPacktrackDB".
     */
    internal var strNewDBPath = Environment.getExternalStorageDirectory().toString() + "/" + DBInfo.DBPath + DBInfo.DBFILE

    /************************************************************/
    /********************* START DB FUNCTION *********************/
    /************************************************************/
    fun StartDB() {
        //CREATE DB FOLDER ON ONBOARD STORAGE
        try {
            val cBArcConverterDir = File(DBInfo.ONBOARDLOCATION)
            // The subfolder is made only when the onboard root already exists, so devices without
            // that path skip this step silently.
            if (cBArcConverterDir.exists()) {
                val ADSPivot = File(DBInfo.ONBOARDLOCATION + DBInfo.DBPath)
                ADSPivot.mkdirs()
            }
        } catch (e: Exception) {
            Log.d(ContentValues.TAG, e.toString())
        }

        //CREATE SIGNATURES FOLDER
        try {
            // This folder sits beside the database file, so creating it also creates the parent
            // folder the database open below needs.
            val ScratchPad = File(Environment.getExternalStorageDirectory().toString() + "/" + DBInfo.DBPath + DBInfo.PICFOLDER)
            if (!ScratchPad.exists()) {
                ScratchPad.mkdirs()
            }
        } catch (e: Exception) {
            Log.d(ContentValues.TAG, e.toString())
        }

        //CREATE TABLES IF NOT EXISTS
        try {
            db = mContext.openOrCreateDatabase(strNewDBPath, Context.MODE_PRIVATE, null)


            // "if not exists" lets this run on every launch without touching existing rows, but
            // changed column lists are never applied to a table that already exists.
            db!!.execSQL("create table if not exists data_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, strLogTeks TEXT, strDateTime TEXT, strDate TEXT)")


            db!!.execSQL("create table if not exists fillorder_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, strLogTeks TEXT, strDateTime TEXT, strDate TEXT)")


            db!!.execSQL("create table if not exists fillorder_errorlogs (_id INTEGER PRIMARY KEY AUTOINCREMENT, strOrderNo TEXT, strBarcode TEXT, strLogTeks TEXT, strDateTime TEXT, strDate TEXT)")


            db!!.execSQL("create table if not exists fillorder_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, strOrderNo TEXT, strBarcode TEXT, intQty INTEGER, strDate TEXT, strStatus TEXT)")

            db!!.execSQL("create table if not exists add_inventory ( _id INTEGER PRIMARY KEY AUTOINCREMENT, strBarcode TEXT, strProduct TEXT, strCrop TEXT, intQty INTEGER, strTicket TEXT, strDateTime TEXT)")

            // No key or unique constraint, so the same Entry may appear in several rows.
            db!!.execSQL("create table if not exists options (Entry TEXT, Value TEXT)")

            // Columns match UserModel's four fields one to one.
            db!!.execSQL("create table if not exists user_information (strUserID TEXT, strEmployeeName TEXT, strCompanyName TEXT, strDatabaseName TEXT)")




            // After this the field still refers to a closed handle, so any later query must reopen
            // by path.
            db!!.close()
            // Makes the database file visible to media-store listings; the callback only prints
            // the scanned path.
            MediaScannerConnection.scanFile(mContext, arrayOf(Environment.getExternalStorageDirectory().toString() + "/" + DBInfo.DBPath + DBInfo.DBFILE), null,
                    MediaScannerConnection.OnScanCompletedListener { path, _ -> println("SCAN COMPLETED: $path") }
            )
        } catch (e: Exception) {
            Log.d(ContentValues.TAG, e.toString())
        }
    }

    fun setOptionDefaultValue() {
        try {
            // Opens and immediately closes, so the only effect is that the database file exists at
            // strNewDBPath.
            mContext.openOrCreateDatabase(strNewDBPath, Context.MODE_PRIVATE, null).close()


        } catch (e: Exception) {
            Log.d(ContentValues.TAG, e.toString())
        }

    }

    /************************************************************/
    /********************* CLEAR DATA FUNCTION *********************/
    /************************************************************/
    fun clearData() {
        try {
            // Same open-or-create as StartDB; the handle is stored in db and then closed.
            db = mContext.openOrCreateDatabase(strNewDBPath, Context.MODE_PRIVATE, null)


            db!!.close()
        } catch (e: Exception) {
            Log.d(ContentValues.TAG, e.toString())
        }

    }

    /************************************************************/
    /****************** RECREATE DB FUNCTION *********************/
    /************************************************************/
    fun RecreateDB() {

    }
}
