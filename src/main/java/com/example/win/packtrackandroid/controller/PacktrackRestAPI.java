/*
 * Acts as a client for one HTTP endpoint: each public method wraps its arguments in a JSON
 * envelope, posts it, and parses the reply as a JSON object. The envelope holds "interface",
 * "method" (the Java method's own name) and a "parameters" object whose keys match the argument
 * names. Each argument passes through mapObject first. load sends the request on the calling
 * thread and blocks until the reply is read, so callers have to run these methods off Android's
 * main thread. The endpoint comes from the system property packtrack.api.url, with a built-in
 * default.
 */
package com.example.win.packtrackandroid.controller;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PacktrackRestAPI {
    private final String urlString = System.getProperty("packtrack.api.url", "https://www.appserver.example/Packtrack-RestApi/Handler1.ashx");

    /**
     * Decodes the whole stream as UTF-8 in 4096-char chunks, stopping only when read returns -1; a
     * read that returns 0 appends nothing and the loop just reads again.
     */
    private static String convertStreamToUTF8String(InputStream stream) throws IOException {
        String result = "";
        try {
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            char[] rawBuffer = new char[4096];
            StringBuilder buffer = new StringBuilder();
            int readSize = 0;
            while (readSize != -1) {
                readSize = reader.read(rawBuffer);
                if (readSize > 0) {
                    buffer.append(rawBuffer, 0, readSize);
                }
            }

            result = buffer.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts strParam as the request body and returns the reply decoded as UTF-8. The connect
     * timeout is 60 seconds, and HttpURLConnection makes getInputStream throw IOException for HTTP
     * error statuses.
     */
    private String load(String strParam) throws IOException {
        URL url = new URL(this.urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(60 * 1000);
        connection.setDoOutput(true);
        connection.setDoInput(true);

        // The writer uses the platform default charset to encode the body; flushing makes the body
        // reach the connection before the reply is requested.
        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
        out.write(strParam);
        out.flush();
        InputStream inputStream = connection.getInputStream();
        return convertStreamToUTF8String(inputStream);
    }

    /**
     * Converts a value into something JSONObject can hold, checking String, then Number, then
     * Date, then Collection, with a reflective object mapping as the fallback. A null argument
     * throws NullPointerException at getClass.
     */
    private Object mapObject(Object data) {
        if (data.getClass() == String.class) {
            return data;
        } else if (Number.class.isInstance(data)) {
            // Numbers become their string form, e.g. 5 becomes "5" and 2.5 becomes "2.5".
            return String.valueOf(data);
        } else if (Date.class.isInstance(data)) {
            // hh is the 12-hour field and the pattern has no AM/PM marker, so 14:05:09 is written
            // as "02:05:09".
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss", new Locale("en", "USA"));
            return formatter.format((Date)data);
        } else if (Collection.class.isInstance(data)) {
            // Each element is converted by the same rules, so nested collections and objects
            // become nested JSON.
            JSONArray jsonArray = new JSONArray();
            for(Object item : (Collection)data) {
                jsonArray.put(mapObject(item));
            }
            return jsonArray;

        } else {
            // Map public getters declared on the object's own class to JSON properties
            JSONObject jsonObject = null;
            Map<String, Object> map = new HashMap<String, Object>();
            for (Method method : data.getClass().getMethods()) {
                // getMethods includes inherited public methods, so the class check keeps only
                // those declared on the object's own class. The exact PUBLIC comparison also drops
                // methods that carry any other modifier, such as static or final.
                if (method.getDeclaringClass() == data.getClass()
                        && method.getModifiers() == Modifier.PUBLIC) {

                    String name = method.getName();
                    if (name.startsWith("get")) {
                        // The "get" prefix is cut off as written, so getOrderNo becomes the key
                        // "OrderNo".
                        name = name.substring(3);
                        try {
                            // Passing null as the argument list calls the method with no
                            // arguments. A getter that needs parameters, or returns null (which
                            // makes mapObject throw), lands in the catch, so that property is
                            // skipped.
                            Object value = method.invoke(data, null);
                            map.put(name, mapObject(value));
                            jsonObject = new JSONObject(map);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            // The JSONObject is rebuilt from the map after each property; when no getter
            // qualifies, the result is null.
            return jsonObject;

        }
    }

    /**
     * Builds
     * {"interface":"PacktrackRestAPI","method":"getAccountInformation","parameters":{"prmUserID":...,"prmPassword":...}}
     * and returns the parsed reply. A reply that is not a JSON object makes the JSONObject
     * constructor throw.
     */
    public JSONObject getAccountInformation(String prmUserID,
                                            String prmPassword) throws Exception {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonParam = new JSONObject();
        jsonObject.put("interface","PacktrackRestAPI");
        jsonObject.put("method", "getAccountInformation");

        jsonParam.put("prmUserID", mapObject(prmUserID));
        jsonParam.put("prmPassword", mapObject(prmPassword));
        jsonObject.put("parameters", jsonParam);
        String strResult = load(jsonObject.toString());
        return new JSONObject(strResult);
    }

    /**
     * Every argument is a String, which mapObject returns unchanged; a null argument throws before
     * any request is sent.
     */
    public JSONObject getInventoryInfo(String prmUserID,
                                            String prmCompanyName,
                                            String prmBarcode) throws Exception {

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonParam = new JSONObject();
        jsonObject.put("interface","PacktrackRestAPI");
        jsonObject.put("method", "getInventoryInfo");

        jsonParam.put("prmUserID", mapObject(prmUserID));
        jsonParam.put("prmCompanyName", mapObject(prmCompanyName));
        jsonParam.put("prmBarcode", mapObject(prmBarcode));
        jsonObject.put("parameters", jsonParam);
        String strResult = load(jsonObject.toString());
        return new JSONObject(strResult);
    }

    /**
     * Sends the quantity as the string given, with no conversion to a number.
     */
    public JSONObject getQtyInvBarcode(String prmUserID,
                                            String prmDatabaseName,
                                            String prmOrder,
                                            String prmBarcodeNo,
                                            String prmQty) throws Exception {

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonParam = new JSONObject();
        jsonObject.put("interface","PacktrackRestAPI");
        jsonObject.put("method", "getQtyInvBarcode");

        jsonParam.put("prmUserID", mapObject(prmUserID));
        jsonParam.put("prmDatabaseName", mapObject(prmDatabaseName));
        jsonParam.put("prmOrder", mapObject(prmOrder));
        jsonParam.put("prmBarcodeNo", mapObject(prmBarcodeNo));
        jsonParam.put("prmQty", mapObject(prmQty));
        jsonObject.put("parameters", jsonParam);
        String strResult = load(jsonObject.toString());
        return new JSONObject(strResult);
    }

    /**
     * prmDataBarcodeList is a String, so it is sent as a quoted JSON string value rather than a
     * nested array; any list has to be serialized by the caller beforehand.
     */
    public JSONObject saveFillOrder(String prmDeviceID,
                                           String prmUserID,
                                           String prmDatabaseName,
                                           String prmOrderNo,
                                           String prmDataBarcodeList) throws Exception {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonParam = new JSONObject();
        jsonObject.put("interface","PacktrackRestAPI");
        jsonObject.put("method", "saveFillOrder");

        jsonParam.put("prmDeviceID", mapObject(prmDeviceID));
        jsonParam.put("prmUserID", mapObject(prmUserID));
        jsonParam.put("prmDatabaseName", mapObject(prmDatabaseName));
        jsonParam.put("prmOrderNo", mapObject(prmOrderNo));
        jsonParam.put("prmDataBarcodeList", mapObject(prmDataBarcodeList));
        jsonObject.put("parameters", jsonParam);
        String strResult = load(jsonObject.toString());
        return new JSONObject(strResult);
    }

    /**
     * Sends the six arguments under the method name "postFillOrder" and returns the server's reply
     * as parsed JSON.
     */
    public JSONObject postFillOrder(String prmDeviceID,
                                         String prmUserID,
                                         String prmDatabaseName,
                                         String prmOrderNo,
                                         String prmBarcodeNo,
                                         String prmQty) throws Exception {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonParam = new JSONObject();
        jsonObject.put("interface","PacktrackRestAPI");
        jsonObject.put("method", "postFillOrder");

        jsonParam.put("prmDeviceID", mapObject(prmDeviceID));
        jsonParam.put("prmUserID", mapObject(prmUserID));
        jsonParam.put("prmDatabaseName", mapObject(prmDatabaseName));
        jsonParam.put("prmOrderNo", mapObject(prmOrderNo));
        jsonParam.put("prmBarcodeNo", mapObject(prmBarcodeNo));
        jsonParam.put("prmQty", mapObject(prmQty));
        jsonObject.put("parameters", jsonParam);
        String strResult = load(jsonObject.toString());
        return new JSONObject(strResult);
    }

    /**
     * Sends the device, user, database and barcode under the method name "addInventory".
     */
    public JSONObject addInventory(String prmDeviceID,
                                           String prmUserID,
                                           String prmDatabaseName,
                                           String prmBarcodeNo) throws Exception {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonParam = new JSONObject();
        jsonObject.put("interface","PacktrackRestAPI");
        jsonObject.put("method", "addInventory");

        jsonParam.put("prmDeviceID", mapObject(prmDeviceID));
        jsonParam.put("prmUserID", mapObject(prmUserID));
        jsonParam.put("prmDatabaseName", mapObject(prmDatabaseName));
        jsonParam.put("prmBarcodeNo", mapObject(prmBarcodeNo));
        jsonObject.put("parameters", jsonParam);
        String strResult = load(jsonObject.toString());
        return new JSONObject(strResult);
    }

    /**
     * Sends the user, database and source barcode under the method name "getQtySourceBarcode".
     */
    public JSONObject getQtySourceBarcode(String prmUserID,
                                          String prmDatabaseName,
                                          String prmSourceBarcode) throws Exception {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonParam = new JSONObject();
        jsonObject.put("interface","PacktrackRestAPI");
        jsonObject.put("method", "getQtySourceBarcode");

        jsonParam.put("prmUserID", mapObject(prmUserID));
        jsonParam.put("prmDatabaseName", mapObject(prmDatabaseName));
        jsonParam.put("prmSourceBarcode", mapObject(prmSourceBarcode));
        jsonObject.put("parameters", jsonParam);
        String strResult = load(jsonObject.toString());
        return new JSONObject(strResult);
    }

    /**
     * Sends both source and target barcodes with the quantity in a single request under the method
     * name "postPalletConsolidation".
     */
    public JSONObject postPalletConsolidation(String prmDeviceID,
                                          String prmUserID,
                                          String prmDatabaseName,
                                          String prmSourceBarcode,
                                          String prmTargetBarcode,
                                          String prmQty) throws Exception {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonParam = new JSONObject();
        jsonObject.put("interface","PacktrackRestAPI");
        jsonObject.put("method", "postPalletConsolidation");

        jsonParam.put("prmDeviceID", mapObject(prmDeviceID));
        jsonParam.put("prmUserID", mapObject(prmUserID));
        jsonParam.put("prmDatabaseName", mapObject(prmDatabaseName));
        jsonParam.put("prmSourceBarcode", mapObject(prmSourceBarcode));
        jsonParam.put("prmTargetBarcode", mapObject(prmTargetBarcode));
        jsonParam.put("prmQty", mapObject(prmQty));
        jsonObject.put("parameters", jsonParam);
        String strResult = load(jsonObject.toString());
        return new JSONObject(strResult);
    }


}
