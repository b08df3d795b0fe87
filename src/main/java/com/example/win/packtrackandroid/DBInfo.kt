/*
 * Shared mutable path settings that DBCreator combines into folder and database paths.
 */
package com.example.win.packtrackandroid

object DBInfo {
    var DBPath = "ADSPacktrack/"
    var DBFILE = "ADSPacktrackDB"
    var ONBOARDLOCATION = "/storage/sdcard0/"
    var PICFOLDER = "Signatures/"

}
