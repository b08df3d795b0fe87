/*
 * Holds one user's four text fields, each starting as an empty string.
 */
package com.example.win.packtrackandroid.model

class UserData {
    var strUserID = ""
    var strEmployeeName = ""
    var strCompanyName = ""
    var strDatabaseName = ""
}
