/*
 * Runs an order-filling screen. The user first confirms an order number. Then they scan item
 * barcodes, and a REST call checks each barcode against inventory; an accepted barcode becomes a
 * local fill order line with status "N". Barcodes come in three ways: onBarcodeReceive, the camera
 * scan result in onActivityResult, and typed input with onBarcodeOK. All three lead to
 * doGetQtyInventory. initFillOrder reloads the current order's lines from the SQLite file on
 * external storage. saveFillOrder packs the unsent lines into one string for AsyncsaveFillOrder.
 * The order number text field is the shared state that every step reads, so it must hold the
 * confirmed order before scanning starts.
 */
package com.example.win.packtrackandroid.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.win.packtrackandroid.DBInfo;
import com.example.win.packtrackandroid.R;
import com.example.win.packtrackandroid.helper.BarcodeReceiver;
import com.example.win.packtrackandroid.model.DataLogs;
import com.example.win.packtrackandroid.model.FillOrderErrorLogs;
import com.example.win.packtrackandroid.model.FillOrderHistory;
import com.example.win.packtrackandroid.model.User;
import com.example.win.packtrackandroid.model.UserData;
import com.example.win.packtrackandroid.model.WinFunction;

import org.json.JSONObject;

public class FillOrderActivity extends AppCompatActivity {

    /**
     * layoutInputBarcode is shown only after an order is locked, layoutSaveFillOrder once the list
     * has been loaded, and progressView while a save request runs.
     */
    LinearLayout layoutInputBarcode, layoutSaveFillOrder, progressView;
    Button btnNewFillOrder;
    Button btnSaveFillOrder;
    ImageButton btnConfirm;
    TextView txtMessage;
    EditText txtBarcodeNo, txtOrderNo;
    ListView listFillOrder;
    private IntentFilter intentFilter;
    private BarcodeReceiver myReceiver;

    /**
     * Supplies the database folder and file name, which are joined under the external storage root
     * in initFillOrder and saveFillOrder.
     */
    DBInfo dbInfo = DBInfo.INSTANCE;
    WinFunction objWinFunction = new WinFunction();
    /**
     * These helpers take the activity as their context when the instance is built; objUserData is
     * replaced in initScreen by the user that objUser returns.
     */
    User objUser = new User(this);
    UserData objUserData = new UserData();
    DataLogs objLogs = new DataLogs(this);
    FillOrderHistory objFOHistory = new FillOrderHistory(this);
    FillOrderErrorLogs objFOErrorLog = new FillOrderErrorLogs(this);

    String strDefaultLanguage = "1";
    /**
     * fromFO and toFO are parallel arrays: each column name maps to the view id at the same index
     * in list_fill_order, so the query in initFillOrder must keep returning these four column
     * names.
     */
    final String [] fromFO = new String [] {"_id", "strBarcode", "intQty", "strStatus"};
    final int [] toFO = new int [] { R.id.txtFOID, R.id.txtFOBarcode, R.id.txtFOQty, R.id.txtFOStatus };
    /**
     * Filled once in initScreen and sent as the first argument of every save request.
     */
    String deviceID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillorder);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setLanguage();
        // Views are looked up before the barcode receiver is registered, so any handler that
        // touches them finds them bound.
        initScreen();

        setDefaultValue();
        // The receiver registered here is unregistered in onDestroy, so the two calls must stay
        // paired; ActivityName is a static field, shared by every BarcodeReceiver, and is set to
        // "FillOrder".
        intentFilter = new IntentFilter("BARCODE_ACTION");
        myReceiver = new BarcodeReceiver();
        registerReceiver(myReceiver, intentFilter);
        BarcodeReceiver.ActivityName = "FillOrder";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
    }

    /**
     * The back key does nothing, so the only way out is the back menu action, which finishes with
     * a slide animation.
     */
    @Override
    public void onBackPressed() {
        // Default behaviour disabled
        return;
    }

    public void setLanguage() {
    }

    public void setDefaultValue() {
    }

    /**
     * Resets to the order-entry state: barcode input and list areas hidden, order field empty and
     * editable, Confirm enabled and New disabled; lockFillOrder switches to the opposite state.
     */
    protected void newFillOrder(){
        layoutInputBarcode.setVisibility(View.GONE);
        layoutSaveFillOrder.setVisibility(View.GONE);
        txtOrderNo.setText("");
        txtOrderNo.setEnabled(true);
        clearBarcode();
        btnNewFillOrder.setEnabled(false);
        btnConfirm.setEnabled(true);
        txtMessage.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    /**
     * Freezes the order number so that later scans keep going to the same order, and makes New the
     * only way back to entering an order.
     */
    protected void lockFillOrder(){
        layoutInputBarcode.setVisibility(View.VISIBLE);
        txtOrderNo.setEnabled(false);
        btnNewFillOrder.setEnabled(true);
        btnConfirm.setEnabled(false);
    }

    /**
     * Focus returns to the barcode field so that the next typed barcode lands there.
     */
    protected void clearBarcode() {
        txtBarcodeNo.setText("");
        txtBarcodeNo.requestFocus();
    }

    public void initScreen(){
        deviceID = objWinFunction.getDeviceID(this);

        layoutInputBarcode = findViewById(R.id.layoutInputBarcode);
        layoutSaveFillOrder = findViewById(R.id.layoutSaveFillOrder);
        listFillOrder = findViewById(R.id.listFillOrder);
        progressView = findViewById(R.id.layoutProgressBar);

        txtMessage = findViewById(R.id.txtMessage);
        txtBarcodeNo = findViewById(R.id.txtBarcodeNo);
        txtOrderNo = findViewById(R.id.txtOrderNo);

        btnConfirm = findViewById(R.id.btnConfirm);
        btnNewFillOrder = findViewById(R.id.btnNewFillOrder);
        btnSaveFillOrder = findViewById(R.id.btnSaveFillOrder);
        // The user is read once; its id and database name go with every REST request this screen
        // sends.
        objUserData = objUser.getUser();
        newFillOrder();
    }

    public void onBarcodeReceive (String newBarcode) {
        // An empty string is ignored; anything else has at least one character, so substring(0,1)
        // is valid.
        if (newBarcode.compareTo("") != 0) {
            String strFirstChar = newBarcode.substring(0,1);
            // Barcodes starting with "O" carry an order number
            if (strFirstChar.compareToIgnoreCase("O") == 0){
                // For example, "O12345" or "o12345" gives order "12345", which goes through the
                // same Yes/No confirmation as the Confirm button.
                String tmpOrderNo = newBarcode.substring(1);
                txtOrderNo.setText(tmpOrderNo);
                ConfirmOrder(tmpOrderNo);
            } else {
                txtBarcodeNo.setText(newBarcode);
                // Any other barcode is an item. The quantity already stored locally for the
                // current order is sent with it, and an unconfirmed (empty) order field makes
                // doGetQtyInventory show a warning instead.
                String qty = objFOHistory.sumQtyLocalOnly(txtOrderNo.getText().toString());
                doGetQtyInventory(txtOrderNo.getText().toString(), newBarcode, qty);
            }
            // Hides the soft keyboard of the window that currently has focus.
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void onNewFillOrderClick(View view) {
        newFillOrder();
    }

    public void onScanOrderNoClick(View view) {
        Intent intent = new Intent(this,
                ScanBarcodeGoogleActivity.class);
        // Request code 1 means an order number scan; onActivityResult branches on it.
        startActivityForResult(intent, 1);
    }

    public void onScanBarcodeClick(View view) {
        Intent intent = new Intent(this,
                ScanBarcodeGoogleActivity.class);
        // Request code 2 means an item barcode scan, which onActivityResult sends straight to the
        // inventory check.
        startActivityForResult(intent, 2);
    }

    public void onConfirmClick(View view) {
        // The typed order number is trimmed; the scanner path in onBarcodeReceive passes its value
        // as received.
        String value = txtOrderNo.getText().toString().trim();
        ConfirmOrder(value);
    }

    public void ConfirmOrder(final String inputValue){
        // An empty order gives a yellow (type 2) warning. Otherwise the screen is locked and the
        // order's existing lines are loaded only when the user taps Yes; No leaves everything as
        // it was.
        if (inputValue.equals("") ) {
            String message = "Order # can't be empty!";
            showMessage(message, 2);
        } else {
            String message = "Do you want to do fill order for order # : "+ inputValue +"?";
            new AlertDialog.Builder(FillOrderActivity.this)
                    .setTitle("Confirmation")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dialog, int which)
                        {
                            lockFillOrder();
                            initFillOrder(inputValue);
                        }

                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        }
    }

    public void onBarcodeOK (View v) {
        // Manual entry path: it works like a scanned item, except that the barcode is read from
        // the field without trimming.
        String qty = objFOHistory.sumQtyLocalOnly(txtOrderNo.getText().toString());
        doGetQtyInventory(txtOrderNo.getText().toString(), txtBarcodeNo.getText().toString(), qty);
    }

    public void onSaveFillOrder(View v) {
        new AlertDialog.Builder(FillOrderActivity.this)
                .setTitle("Confirmation")
                .setMessage("Do you want to submit Order #" + txtOrderNo.getText().toString() + " ?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The order number is read from the field at the moment of the click; the
                        // field is disabled while an order is locked.
                        saveFillOrder(txtOrderNo.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Leaves the screen with a slide animation; this is the only exit, because the back key is
        // ignored.
        if (id == R.id.action_back) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Loads the fill order lines of the given order into the list view
    protected void initFillOrder(String iOrderNo) {
        Cursor cursor = null;
        try {
            // The path is the external storage root, then "/", then the configured folder and file
            // name.
            SQLiteDatabase db = openOrCreateDatabase(
                    Environment.getExternalStorageDirectory().toString()
                            + "/" + dbInfo.getDBPath() + dbInfo.getDBFILE(), MODE_PRIVATE, null);
            // Status 'Y' is shown as "ON SERVER" and any other value as "ON LOCAL". getView
            // compares against these exact labels, so they must match. Rows come newest first by
            // _id.
            cursor = db.rawQuery(" SELECT _id, strBarcode, intQty, " +
                    " CASE strStatus " +
                    " WHEN 'Y' THEN 'ON SERVER' ELSE 'ON LOCAL' END AS strStatus " +
                    " FROM fillorder_history " +
                    " WHERE 1=1 AND strOrderNo = ? " +
                    " ORDER BY _id DESC", new String[] { iOrderNo });
            // If opening the database or the query throws, the exception is swallowed and cursor
            // stays null, so the adapter shows an empty list.
            if (cursor != null ) {
                cursor.moveToFirst();
            }
            db.close();
        } catch(Exception ex) {
            ex.toString();
        }

        // The list's earlier cursor is closed before the new one replaces it.
        if (listFillOrder.getAdapter() != null) {
            ((SimpleCursorAdapter) listFillOrder.getAdapter()).changeCursor(null);
        }
        // A new adapter is built on each reload. Flag 0 registers no content observer, so the list
        // only changes when initFillOrder runs again.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                FillOrderActivity.this, R.layout.list_fill_order, cursor, fromFO, toFO,0) {
            @Override
            public View getView(int position,
                                View convertView, ViewGroup parent) {
                // The superclass binds the four columns through fromFO and toFO, so the text views
                // below already hold this row's values.
                View v = super.getView(position, convertView, parent);

                final TextView txtFOID = v.findViewById(R.id.txtFOID);
                final TextView txtFOBarcode = v.findViewById(R.id.txtFOBarcode);
                final TextView txtFOQty = v.findViewById(R.id.txtFOQty);
                final TextView txtFOStatus = v.findViewById(R.id.txtFOStatus);
                ImageButton btnDeleteFOLine = v.findViewById(R.id.btnDeleteFOLine);


                // The listener is set again on every getView because row views are reused; it
                // reads the id and barcode of the row currently shown.
                btnDeleteFOLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without an order number or a row id there is nothing to delete.
                        if ( txtOrderNo.getText().toString().equals("") || txtFOID.getText().toString().equals("") ) {
                            return;
                        }
                        String message = "Do you want to delete Barcode: "+ txtFOBarcode.getText().toString() +" with Qty: "+ txtFOQty.getText().toString() +" ?";
                        new AlertDialog.Builder(FillOrderActivity.this)
                                .setTitle("Confirmation")
                                .setMessage(message)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletes by order and row id, then reloads the list so
                                        // the rows and the Save button reflect the deletion.
                                        objFOHistory.delete(txtOrderNo.getText().toString(), txtFOID.getText().toString());
                                        initFillOrder(txtOrderNo.getText().toString());
                                    }
                                })
                                .setNegativeButton(android.R.string.no, null)
                                .show();
                    }
                });

                // Lines already on the server are green and cannot be deleted; local lines are red
                // and can be. Both branches set their values because a reused view keeps the
                // previous row's colour and visibility.
                if (txtFOStatus.getText().toString().equals("ON SERVER")) {
                    txtFOStatus.setTextColor(Color.parseColor("#04af00")); // green
                    btnDeleteFOLine.setVisibility(View.GONE);
                } else {
                    btnDeleteFOLine.setVisibility(View.VISIBLE);
                    txtFOStatus.setTextColor(Color.parseColor("#e60000")); // red
                }
                // Odd rows get a light grey background and even rows white, so the stripes stay
                // correct on reused views.
                if (position%2 == 1) {
                    v.setBackgroundColor(Color.parseColor("#f7f7f7"));
                } else {
                    v.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
                return v;
            }
        };

        // Save is shown only while the order still has lines with status "N".
        if (objFOHistory.isExist(txtOrderNo.getText().toString(), "N")) {
            btnSaveFillOrder.setVisibility(View.VISIBLE);
        } else {
            btnSaveFillOrder.setVisibility(View.GONE);
        }

        // The list area is shown even when the order has no lines.
        layoutSaveFillOrder.setVisibility(View.VISIBLE);
        listFillOrder.setAdapter( adapter );
        adapter.notifyDataSetChanged();
    }

    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (requestCode == 1)
        {
            // Request 1 only fills the order field and strips a leading "O" or "o" (for example,
            // "O777" becomes "777"). Unlike onBarcodeReceive, it does not confirm the order, so
            // the user still has to tap Confirm.
            if (resultCode == RESULT_OK) {
                String barcode = data.getStringExtra("barcode");
                if (barcode.toUpperCase().startsWith("O")) {
                    barcode = barcode.substring(1);
                }
                txtOrderNo.setText(barcode);
            }
        }
        if (requestCode == 2)
        {
            if (resultCode == RESULT_OK) {
                String barcode = data.getStringExtra("barcode");
                txtBarcodeNo.setText(barcode);
                String qty = objFOHistory.sumQtyLocalOnly(txtOrderNo.getText().toString());
                // Uses the scanned barcode directly, while onPostExecute of AsyncGetStockQty later
                // reads it back from txtBarcodeNo, which is set just above.
                doGetQtyInventory(txtOrderNo.getText().toString(), barcode, qty);
            }
        }
    }

    protected void showMessage(String strMessage, int iType) {
        // Type 1 is green (success), 2 is yellow (warning), and any other value is red; callers
        // pass 0 for errors.
        if (iType == 1) {
            txtMessage.setBackgroundColor(getResources().getColor(R.color.green_800));
        } else if (iType==2) {
            txtMessage.setBackgroundColor(getResources().getColor(R.color.yellow_A700));
        } else {
            txtMessage.setBackgroundColor(getResources().getColor(R.color.red_800));
        }
        txtMessage.setText(strMessage);
        txtMessage.setVisibility(View.VISIBLE);
    }

    protected void hideMessage(){
        txtMessage.setText("");
        txtMessage.setVisibility(View.GONE);
    }

    // use rest API
    protected void doGetQtyInventory( String strOrderNo, String strBarcode, String strOldQty ) {
        hideMessage();
        // The order is checked first, so when both fields are empty only the order warning
        // appears.
        if (strOrderNo.equals("") ) {
            showMessage("Order # can't be empty!", 2);
        } else if (strBarcode.equals("") ) {
            showMessage("Barcode # can't be empty!", 2);
        } else {
            // The arguments are user id, database name, order, barcode and local quantity, and the
            // background task forwards them by position.
            new AsyncGetStockQty().execute(objUserData.getStrUserID(), objUserData.getStrDatabaseName(), strOrderNo, strBarcode, strOldQty);
        }
    }

    protected void saveFillOrder(String strOrderNo) {
        String strData = "";
        if (strOrderNo.equals("")) {
            showMessage("Order # can't be empty!", 2);
        } else if(! objFOHistory.isExist(strOrderNo, "N")) {
            showMessage("No Barcode list for Fill Order!", 2);
        } else {
            try {
                SQLiteDatabase db = openOrCreateDatabase(
                        Environment.getExternalStorageDirectory().toString()
                                + "/" + dbInfo.getDBPath() + dbInfo.getDBFILE(), MODE_PRIVATE, null);
                // Only unsent (status 'N') lines are packed, newest first.
                Cursor cursor = db.rawQuery(" SELECT _id, strBarcode, intQty " +
                        " FROM fillorder_history " +
                        " WHERE 1=1 AND strOrderNo = ? AND strStatus = 'N' " +
                        " ORDER BY _id DESC", new String[] { strOrderNo });
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // Each line becomes "id;barcode;qty" and lines are joined by "|". For
                            // example, rows (7, ABC, 2) and (5, XYZ, 1) give "7;ABC;2|5;XYZ;1".
                            if (!strData.isEmpty()) {
                                strData += "|";
                            }
                            strData += cursor.getString(cursor.getColumnIndex("_id")) + ";" +
                                    cursor.getString(cursor.getColumnIndex("strBarcode")) + ";" +
                                    cursor.getString(cursor.getColumnIndex("intQty"));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                db.close();
            } catch(Exception ex) {
                ex.toString();
            }

            // strData can still be empty if the database access failed, even though isExist
            // reported pending lines.
            if (! strData.isEmpty()) {
                // The arguments are device id, user id, database name, order and packed data,
                // forwarded by position to saveFillOrder on the REST client.
                new AsyncsaveFillOrder().execute(deviceID, objUserData.getStrUserID(), objUserData.getStrDatabaseName(), strOrderNo, strData);
                String message = "Fill Order : # " + strOrderNo + ", Save data Barcode : " + strData + " at "+ objWinFunction.getDateWithFormat("MM/dd/yyyy HH:mm:ss");
                // The log entry is written when the request starts, before any reply arrives.
                objLogs.insert(message);
            } else {
                showMessage("No Fill Order local data submitted to the Server!", 2);
            }
        }
    }

    // use rest API
    protected class AsyncsaveFillOrder extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            // Runs off the UI thread; args holds the five values from saveFillOrder in order.
            PacktrackRestAPI objRestAPI = new PacktrackRestAPI();
            String strReply = "";
            try {
                JSONObject jsonObject = objRestAPI.saveFillOrder(args[0], args[1], args[2], args[3], args[4]);
                JSONParser objJson = new JSONParser();
                strReply = objJson.getResultMessage(jsonObject);
            } catch (Exception ex) {
                // A failed request is reported as a refused save: code "0" and the error.
                strReply = "0;" + ex.getMessage();
                return strReply;
            }
            return strReply;
        }

        @Override
        protected void onPreExecute() {
            // The progress view is shown here and hidden at the end of onPostExecute in both
            // branches.
            super.onPreExecute();
            txtMessage.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        }

        /**
         * The first character of the reply is a result code. Code "0" is a failure, and its
         * message is the text after the first ";". Otherwise part 1 (split on ";") signals success
         * when non-empty, and an optional part 2 lists rejected lines as "id~barcode" or
         * "id~barcode~reason" entries joined by "|". For example, "1;OK;7~ABC|5~XYZ" deletes local
         * rows 7 and 5 and logs ABC and XYZ as errors.
         */
        @Override
        protected void onPostExecute(String strResult) {
            // If the reply has no ";", indexOf returns -1 and the message becomes the whole reply.
            String strResultCode = strResult.substring(0,1);
            String strResultMessage =strResult.substring(strResult.indexOf(";") + 1);

            if (strResultCode.equals("0")) {
                showMessage(strResultMessage, 0);
                String logtxt = "Fill Order : # " + txtOrderNo.getText().toString() + ",  " + strResultMessage + " at "+ objWinFunction.getDateWithFormat("MM/dd/yyyy HH:mm:ss");
                objLogs.insert(logtxt);
            } else {
                try {
                    String strData = "";
                    // A reply without a second part makes this index throw, and the catch below
                    // shows the exception in red.
                    String strOK = strResult.split(";")[1];
                    // The rejected list is read only when there are exactly three parts; any other
                    // count leaves it empty.
                    if (strResult.split(";").length == 3) {
                        strData = strResult.split(";")[2];
                    }

                    if (!strData.isEmpty()) {
                        // Several entries are separated by "|"; a single entry such as "7~ABC" is
                        // handled by the else-if branch below.
                        if (strData.contains("|")) {
                            String[] arrEntries = strData.split("\\|");
                            if (arrEntries.length > 0) {
                                for (String item : arrEntries) {
                                    if (item.contains("~")) {
                                        try {
                                            String strid = "", strBarcode = "", strReason = "";
                                            // For example, "7~ABC~Out of stock" gives id "7",
                                            // barcode "ABC" and reason "Out of stock"; a missing
                                            // barcode or reason stays "".
                                            String[] arr = item.split("~");
                                            strid = arr[0];
                                            if (arr.length >= 2) {
                                                strBarcode = arr[1];
                                            }
                                            if (arr.length == 3) {
                                                strReason = arr[2];
                                            }
                                            // The rejected local row is deleted and its barcode is
                                            // logged with the reason, so it is not sent again.
                                            if (!strid.isEmpty()) {
                                                objFOHistory.delete(txtOrderNo.getText().toString(), strid);
                                            }
                                            if (!strBarcode.isEmpty()) {
                                                objFOErrorLog.insert(txtOrderNo.getText().toString(), strBarcode, strReason);
                                            }
                                        } catch (Exception ex) {
                                            String strtest = ex.getMessage();
                                        }
                                    }
                                }
                            }
                        } else if (strData.contains("~")) {
                            String strid = "", strBarcode = "", strReason = "";
                            String[] arr = strData.split("~");
                            strid = arr[0];
                            if (arr.length >= 2) {
                                strBarcode = arr[1];
                            }
                            if (arr.length == 3) {
                                strReason = arr[2];
                            }
                            if (!strid.isEmpty()) {
                                objFOHistory.delete(txtOrderNo.getText().toString(), strid);
                            }
                            if (!strBarcode.isEmpty()) {
                                objFOErrorLog.insert(txtOrderNo.getText().toString(), strBarcode, strReason);
                            }
                        }
                    }

                    hideMessage();
                    //Show Message for successful
                    if (!strOK.isEmpty()) {
                        // updateState runs only when part 1 is non-empty, after the rejected rows
                        // above have been deleted.
                        objFOHistory.updateState(txtOrderNo.getText().toString());
                        showMessage("Fill Order #" + txtOrderNo.getText().toString() + " Successfull!", 1);
                    } else {
                        showMessage("No Fill Order local data submitted to the Server!", 2);
                    }

                    //Reload the list view
                    initFillOrder(txtOrderNo.getText().toString());

                } catch (Exception ex) {
                    // Any parse error is shown in red in place of the success message.
                    showMessage(ex.toString(), 0);
                }
            }

            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

            progressView.setVisibility(View.GONE);
        }
    }

    // use rest API
    protected class AsyncGetStockQty extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            // args holds user id, database name, order, barcode and local quantity, in that order.
            PacktrackRestAPI objRestAPI = new PacktrackRestAPI();
            String strReply = "";
            try {
                JSONObject jsonObject = objRestAPI.getQtyInvBarcode( args[0], args[1], args[2], args[3], args[4]);
                JSONParser objJson = new JSONParser();
                strReply = objJson.getResultMessage(jsonObject);
            } catch (final Exception ex) {
                // Views can only be changed from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(ex.getMessage(), 0);
                    }
                });
                // An empty reply tells onPostExecute that the error has already been shown.
                return strReply;
            }
            return strReply;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String strResult) {
            // A failed request returns "" and has already shown its error.
            if (strResult.isEmpty()) {
                return;
            }
            // Code "0" means rejected; otherwise the message is the quantity. For example, "1;3"
            // stores a line with quantity "3".
            String strResultCode = strResult.substring(0,1);
            String strResultMessage =strResult.substring(strResult.indexOf(";") + 1);

            if (strResultCode.equals("0")) {
                // The order and barcode are read from the fields when the request finishes, not
                // from the request arguments, so the fields must not change while it runs.
                objFOErrorLog.insert(txtOrderNo.getText().toString(), txtBarcodeNo.getText().toString(), strResultMessage);
                showMessage(strResultMessage, 2);
            } else {
                // A quantity of "0" is treated as out of stock; any other value is inserted as a
                // new line with status "N".
                if (! strResultMessage.equals("0")) {
                    objFOHistory.insert(txtOrderNo.getText().toString(), txtBarcodeNo.getText().toString(), strResultMessage, "N");
                    initFillOrder(txtOrderNo.getText().toString());
                    String logtxt = "Fill Order : # " + txtOrderNo.getText().toString() +" Scanning Barcode: "+ txtBarcodeNo.getText().toString() + " at "+ objWinFunction.getDateWithFormat("MM/dd/yyyy HH:mm:ss");
                    objLogs.insert(logtxt);
                    // The barcode is cleared only on success, so a rejected barcode stays visible.
                    clearBarcode();
                } else {
                    showMessage("Barcode: " + txtBarcodeNo.getText().toString() + " has zero quantity inventory!", 2);
                }
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }
}
