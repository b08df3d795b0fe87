/*
 * Reads the "Value" member of REST replies: parseUserAuth returns it as a boolean and gives false
 * when it is missing or not boolean, while the two string methods log the failure and rethrow it.
 */
package com.example.win.packtrackandroid.controller;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
    // constructor
    public JSONParser() {
    }

    public boolean parseUserAuth (JSONObject objJson) {
        boolean blResult = false;

        try {
            blResult = objJson.getBoolean("Value");
        } catch (JSONException ex) {
        }

        return blResult;
    }

    public String getResultMessage(JSONObject objJson) throws JSONException {
        String strResult = "";

        try {
            // A reply with no "Value" throws to the caller, which reports the failure.
            strResult = objJson.getString("Value");
        } catch (JSONException ex) {
            Log.d("", ex.getMessage());
            throw ex;
        }

        return strResult;
    }

    public String getEmployeeReport(JSONObject objJson) throws JSONException {
        String strResult = "";

        try {
            // Works the same way as getResultMessage: it returns "Value" as a string or rethrows.
            strResult = objJson.getString("Value");
        } catch (JSONException ex) {
            Log.d("", ex.getMessage());
            throw ex;
        }

        return strResult;
    }
}
