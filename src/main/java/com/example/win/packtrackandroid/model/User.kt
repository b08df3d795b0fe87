/*
 * Keeps one user record in the user_information table of the same external-storage database.
 * insertFromWebAPI first calls deleteUser and then inserts the UserModel fields inside a
 * transaction, so the new row takes the place of any earlier one. getUser reads that row back into
 * a UserData. Each method opens and closes its own connection and swallows exceptions, so a
 * failure shows only as an unchanged table or an empty UserData.
 */
package com.example.win.packtrackandroid.model

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Environment

import com.example.win.packtrackandroid.DBInfo
import com.example.win.packtrackandroid.gson.UserModel

class User {

    internal var mContext: Context
    internal var strNewDBPath: String

    constructor(mContext: Context) {
        this.mContext = mContext
        strNewDBPath = Environment.getExternalStorageDirectory().toString() + "/" + DBInfo.DBPath + DBInfo.DBFILE
    }

    fun insertFromWebAPI(objUserData: UserModel) {
        // The delete runs and commits on its own connection before the insert transaction begins,
        // so a failed insert leaves the table empty rather than restoring the old row.
        deleteUser()
        var db: SQLiteDatabase? = null
        try {
            val strDBPath = Environment.getExternalStorageDirectory().toString() + "/" + DBInfo.DBPath + DBInfo.DBFILE
            db = mContext.openOrCreateDatabase(strDBPath, Context.MODE_PRIVATE, null)
            db.beginTransaction()
            db.execSQL(
                "INSERT INTO user_information (strUserID, strEmployeeName, strCompanyName, strDatabaseName) " + "VALUES (?, ?, ?, ?)",
                arrayOf<Any?>(objUserData.strUserID, objUserData.strEmployeeName, objUserData.strCompanyName, objUserData.strDatabaseName)
            )

            // This line is reached only if the insert did not throw; endTransaction in the finally
            // block then commits, and otherwise it rolls back.
            db.setTransactionSuccessful()
        } catch (e: Exception) {

        } finally {
            // db stays null when the database could not be opened.
            db?.endTransaction()
            db?.close()
        }
    }

    fun deleteUser() {
        try {
            val strDBPath = Environment.getExternalStorageDirectory().toString() + "/" + DBInfo.DBPath + DBInfo.DBFILE
            val db = mContext.openOrCreateDatabase(strDBPath, Context.MODE_PRIVATE, null)
            db.execSQL("DELETE FROM user_information")
            db.close()
        } catch (e: Exception) {

        }

    }

    /**
     * Returns a UserData with empty strings when no row exists or any exception occurs. A NULL
     * column is read as an empty string too.
     */
    fun getUser(): UserData {
        var userData = UserData()
        try {
            val strDBPath = Environment.getExternalStorageDirectory().toString() + "/" + DBInfo.DBPath + DBInfo.DBFILE
            val db = mContext.openOrCreateDatabase(strDBPath, Context.MODE_PRIVATE, null)
            // With LIMIT 1 the do-while body runs at most once; with no LIMIT, the last row's
            // values would win.
            val cursor = db.rawQuery("SELECT * FROM user_information LIMIT 1", null)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        userData.strUserID = cursor.getString(cursor.getColumnIndex("strUserID")) ?: ""
                        userData.strEmployeeName = cursor.getString(cursor.getColumnIndex("strEmployeeName")) ?: ""
                        userData.strCompanyName = cursor.getString(cursor.getColumnIndex("strCompanyName")) ?: ""
                        userData.strDatabaseName = cursor.getString(cursor.getColumnIndex("strDatabaseName")) ?: ""
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
            db.close()
        } catch (e: Exception) {

        }

        return userData
    }

}
