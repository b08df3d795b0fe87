/*
 * Immutable user record whose fields mirror the user_information table columns.
 */
package com.example.win.packtrackandroid.gson

data class UserModel(val strUserID: String,val strEmployeeName: String,val strCompanyName: String, val strDatabaseName: String)
