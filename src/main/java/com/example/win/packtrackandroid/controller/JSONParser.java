package com.example.win.packtrackandroid.controller;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "Value" field of REST API JSON replies.
 */
public class JSONParser {
    // constructor
    public JSONParser() {
    }

    public boolean parseUserAuth (JSONObject strJsonData) {
        boolean strResult = false;

        try {
            // A missing or non-boolean "Value" yields false.
            strResult = strJsonData.getBoolean("Value");
        } catch (JSONException ex) {
        }

        return strResult;
    }

    public String getResultMessage(JSONObject strJsonString) {
        String strResult = "";

        try {
            // On a JSON error the exception message is returned in place of the value, so callers
            // receive it as if it were the reply.
            strResult = strJsonString.getString("Value");
        } catch (JSONException ex) {
            Log.d("", ex.getMessage());
            strResult = ex.getMessage();
        }

        return strResult;
    }

    public String getEmployeeReport(JSONObject strJsonString) {
        String strResult = "";

        try {
            strResult = strJsonString.getString(("Value"));
        } catch (JSONException ex) {
            Log.d("", ex.getMessage());
            strResult = ex.getMessage();
        }

        return strResult;
    }
}
