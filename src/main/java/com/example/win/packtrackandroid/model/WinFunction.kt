/*
 * Stateless helpers for time-stamped identifiers, date formatting, a string store in the "WinData"
 * shared preferences, the device's ANDROID_ID, and price text. The date methods format the current
 * time or a given Calendar with SimpleDateFormat in the default locale. priceToString chooses
 * between the two DecimalFormat patterns depending on whether the value has a fraction.
 */
package com.example.win.packtrackandroid.model

import android.content.Context
import android.provider.Settings

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Random

class WinFunction {
    fun getID(strPrefix: String, strSite: String): String {
        // The result is prefix, dash, site, dash, then 14 digits (year, month, day, hour, minute,
        // second), so two calls within the same second return the same ID.
        val df = SimpleDateFormat("yyyyMMddHHmmss")
        val date = Date()
        return strPrefix + "-" + strSite + "-" + df.format(date.time)
    }

    fun getPOSID(strPrefix: String): String {
        // "sss" pads the seconds to three digits, so the stamp is 13 digits long, and two random
        // digits follow it.
        val df = SimpleDateFormat("yyMMddHHmmsss")
        val date = Date()
        val r = Random()
        var n = "" + r.nextInt(100)
        // nextInt(100) gives 0 to 99; for example, 7 becomes "7", then "00".substring(1) + "7"
        // gives "07".
        if (n.length < 2) {
            n = "00".substring(n.length) + n
        }
        return strPrefix + "-" + df.format(date.time) + n
    }

    fun getDateWithFormat(strFormat: String): String {
        val df = SimpleDateFormat(strFormat)
        val date = Date()
        return df.format(date.time)
    }

    fun getCalDateWithFormat(strFormat: String, myCal: Calendar): String {
        val df = SimpleDateFormat(strFormat)
        return df.format(myCal.time)
    }

    fun setPreference(C: Context, key: String, value: String) {
        val settings = C.getSharedPreferences("WinData", Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putString(key, value)
        // commit writes synchronously and returns only after the value is stored.
        editor.commit()
    }

    fun getPreference(C: Context, key: String): String? {
        val settings = C.getSharedPreferences("WinData", Context.MODE_PRIVATE)
        // Returns null when the key has never been set.
        return settings.getString(key, null)
    }

    fun getDeviceID(C: Context): String {
        return Settings.Secure.getString(C.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun priceWithDecimal(price: Double?): String {
        // ".00" forces exactly two decimals and groups digits in threes, so 1234.0 gives
        // "1,234.00".
        val formatter = DecimalFormat("###,###,###.00")
        return formatter.format(price)

    }

    fun priceWithoutDecimal(price: Double?): String {
        // Trailing zero decimals are dropped, so 1234.5 gives "1,234.5" and 1234.0 gives "1,234".
        val formatter = DecimalFormat("###,###,###.##")
        return formatter.format(price)
    }

    /**
     * Shows two decimals only when there is a fraction: 1234.5 gives "1,234.50", 0.5 gives ".50"
     * and 1234.0 gives "1,234" (with '.' as the decimal separator).
     */
    fun priceToString(price: Double?): String {
        // A "." in the short form means the value has a fraction, which selects the fixed
        // two-decimal form instead.
        return if (priceWithoutDecimal(price).indexOf(".") >= 0)
            priceWithDecimal(price)
        else
            priceWithoutDecimal(price)
    }


}
