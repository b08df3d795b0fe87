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

    public String getResultMessage(JSONObject strJsonString) throws JSONException {
        String strResult = "";

        try {
            // A reply with no "Value" throws to the caller, which reports the failure.
            strResult = strJsonString.getString("Value");
        } catch (JSONException ex) {
            Log.d("", ex.getMessage());
            throw ex;
        }

        return strResult;
    }

    public String getEmployeeReport(JSONObject strJsonString) throws JSONException {
        String strResult = "";

        try {
            strResult = strJsonString.getString("Value");
        } catch (JSONException ex) {
            Log.d("", ex.getMessage());
            throw ex;
        }

        return strResult;
    }
}
