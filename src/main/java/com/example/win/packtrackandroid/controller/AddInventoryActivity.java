/*
 * Records inventory additions by barcode. A code arrives from a broadcast, from the scanner screen
 * started with request code 444, or from the text field on Confirm, and each non-empty code goes
 * through saveAddInventory to a background task that calls the REST API with device ID, user ID,
 * database name and barcode. The reply is a one-character flag, ';', then a payload. Flag "0"
 * shows the message in red; otherwise the payload's pipe-separated fields go into the local
 * add-inventory log, a line is written to the data log, and the list is reloaded from the
 * add_inventory table. onCreate runs initScreen, which loads the device ID and user data, before
 * it registers the receiver.
 */
package com.example.win.packtrackandroid.controller;

import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.win.packtrackandroid.DBInfo;
import com.example.win.packtrackandroid.Manifest;
import com.example.win.packtrackandroid.R;
import com.example.win.packtrackandroid.helper.BarcodeReceiver;
import com.example.win.packtrackandroid.model.AddInventoryLogs;
import com.example.win.packtrackandroid.model.DataLogs;
import com.example.win.packtrackandroid.model.User;
import com.example.win.packtrackandroid.model.UserData;
import com.example.win.packtrackandroid.model.WinFunction;

import org.json.JSONObject;

public class AddInventoryActivity extends AppCompatActivity {

    ////controls
    ListView listBarcode;
    /**
     * Holds the barcode last received or typed; the success path reads it for the log line and
     * then clears it.
     */
    EditText txtBarcode;
    ImageButton btnConfirm,btnScanBarcode;
    /**
     * Progress bar layout shown while a request runs and hidden again when its result is handled.
     */
    LinearLayout progressView;
    /**
     * Result banner whose background colour encodes the outcome; see showMessage.
     */
    TextView txtMessage;
    //
    DBInfo dbInfo = DBInfo.INSTANCE;
    WinFunction objWinFunction = new WinFunction();
    /**
     * User and the two log objects take this activity as their Context at construction.
     */
    User objUser = new User(this);
    /**
     * Placeholder replaced in initScreen by the stored user; its user ID and database name go with
     * every request.
     */
    UserData objUserData = new UserData();
    DataLogs objLogs = new DataLogs(this);
    AddInventoryLogs objAddInvHistoryLog = new AddInventoryLogs(this);
    String strDefaultLanguage="1";
    private IntentFilter barcodeFilter;
    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts reach this screen only
     * while it exists.
     */
    private BarcodeReceiver objBarcodeReceiver;
    //list view with cursor adapter
    final String[] fromAddInventory = new String[] { "_id","strBarcode","strProduct","intQty"};
    /**
     * Pairs by index with fromAddInventory: the column at position i fills the view at position i,
     * so both arrays must keep the same order and length.
     */
    final int[] toAddInventory = new int[] {R.id.txtAddInvID,R.id.txtAddInvBarcode, R.id.txtAddInvProduct, R.id.txtAddInvQty};
    /**
     * Read once in initScreen and sent as the first request argument.
     */
    String deviceID="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addinventory);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //set orientation portrait
        setLanguage();
        initScreen();
        setDefaultValue();
        //broadcast receiver
        barcodeFilter = new IntentFilter("BARCODE_ACTION");
        objBarcodeReceiver = new BarcodeReceiver();
        // Passing BCR as the broadcast permission means only senders holding it can deliver to
        // this receiver.
        registerReceiver(objBarcodeReceiver, barcodeFilter, Manifest.permission.BCR, null);
        // ActivityName is static, so every BarcodeReceiver sees the value the most recently
        // created scanning screen wrote.
        BarcodeReceiver.ActivityName="AddInventory";
        //
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(objBarcodeReceiver);
    }
    /**
     * Finds the views, then calls delete on the add-inventory history log before building the
     * list, so the first list load reads the table as it is after that call.
     */
    public void initScreen(){
        deviceID =objWinFunction.getDeviceID(this);
        ///controls
        listBarcode= findViewById(R.id.listBarcode);
        progressView=findViewById(R.id.layoutProgressBar);
        txtMessage = findViewById(R.id.txtMessage);
        txtBarcode= findViewById(R.id.txtBarcode);
        btnConfirm= findViewById(R.id.btnConfirm);
        btnScanBarcode= findViewById(R.id.btnScanBarcode);
        //
        objAddInvHistoryLog.delete();
        // Replaces the placeholder user data; saveAddInventory reads its user ID and database
        // name.
        objUserData=objUser.getUser();
        initListBarcode();
    }
    public void setDefaultValue(){

    }
    public void setLanguage(){

    }
    public void onBarcodeReceive(String strBarcode){
        // Empty barcodes are ignored; the code is used untrimmed, unlike the Confirm path.
        if (strBarcode.compareTo("") != 0)
        {
            txtBarcode.setText(strBarcode);
            // Sends the request before hiding the keyboard; the task runs asynchronously, so this
            // returns at once.
            saveAddInventory(strBarcode);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
    public void onConfirmClick(View view){
        // Trims the typed text; an empty result is dropped in saveAddInventory with no message
        // shown.
        saveAddInventory(txtBarcode.getText().toString().trim());
    }
    /**
     * Hardware back is swallowed because super is not called; the screen closes only through the
     * menu's back item.
     */
    @Override
    public void onBackPressed() {

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_back) {//back button
            finish();
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Opens the database file on external storage, selects every add_inventory row ordered by
     * strDateTime, and binds the cursor to the list with alternating row colours. If opening or
     * querying throws, the cursor stays null and the adapter is built over no data, so the list
     * shows no rows.
     */
    protected void initListBarcode() {
        String strSQLSelect;
        Cursor dbCursor=null;
        try {
            //open db
            String path = Environment.getExternalStorageDirectory().toString() + "/"+dbInfo.getDBPath()+ dbInfo.getDBFILE();
            SQLiteDatabase checkDB = openOrCreateDatabase(path, MODE_PRIVATE, null);
            // _id must be selected because CursorAdapter requires that column; the four columns
            // match fromAddInventory.
            strSQLSelect = "SELECT _id, strBarcode, strProduct,  intQty FROM add_inventory ORDER BY strDateTime";
            dbCursor = checkDB.rawQuery(strSQLSelect, null);
            if (dbCursor != null)
                dbCursor.moveToFirst();
            checkDB.close();
        } catch (Exception ex) {
            ex.toString();
        }
        // The list's earlier cursor is closed before the new one replaces it.
        if (listBarcode.getAdapter() != null) {
            ((SimpleCursorAdapter) listBarcode.getAdapter()).changeCursor(null);
        }
        SimpleCursorAdapter objAddInventory = new SimpleCursorAdapter(this, R.layout.list_add_inventory_barcode, dbCursor, fromAddInventory, toAddInventory,0){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Odd positions get light grey and even ones white: rows 0, 2 and 4 are white,
                // rows 1, 3 and 5 are #f7f7f7. Both branches set a colour because recycled views
                // keep the previous row's background.
                if(position%2==1){
                    view.setBackgroundColor(Color.parseColor("#f7f7f7"));
                }else{
                    view.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
                return view;
            }
        };
        listBarcode.setAdapter(objAddInventory);
        objAddInventory.notifyDataSetChanged();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the barcode scanner screen
        if (requestCode == 444) {
            // Only a successful scan is used; a cancelled scan leaves the field and list
            // untouched.
            if (resultCode == RESULT_OK) {
                String strResult= data.getStringExtra("barcode");
                txtBarcode.setText(strResult);
                saveAddInventory(strResult);
            }
        }
    }
    public void onScanBarcodeClick(View view){
        Intent intent = new Intent(this,ScanBarcodeGoogleActivity.class);
        // 444 must match the requestCode check in onActivityResult.
        startActivityForResult(intent, 444);
    }
    /**
     * iType 1 gives green, 2 yellow, and any other value red; callers here pass 0 for errors and 1
     * for success.
     */
    protected void showMessage(String strMessage, int iType){
        if (iType==1){ // SUCCESS
            txtMessage.setBackgroundColor(getResources().getColor(R.color.green_800));
        }else if(iType==2){ // WARNING
            txtMessage.setBackgroundColor(getResources().getColor(R.color.yellow_A700));
        }else{ // ERROR
            txtMessage.setBackgroundColor(getResources().getColor(R.color.red_800));
        }
        txtMessage.setText(strMessage);
        txtMessage.setVisibility(View.VISIBLE);
    }
    /**
     * GONE also removes the banner's space from the layout.
     */
    protected void hideMessage(){
        txtMessage.setText("");
        txtMessage.setVisibility(View.GONE);
    }
    /**
     * Passes device ID, user ID, database name and barcode, in that order, as strings[0] to
     * strings[3] of AsyncAddInventory.
     */
    protected  void saveAddInventory(String strBarcode){
        if (!strBarcode.equals("")){
            AsyncAddInventory objAsyncAddInv = new AsyncAddInventory();
            objAsyncAddInv.execute(deviceID, objUserData.getStrUserID(), objUserData.getStrDatabaseName(), strBarcode);
        }

    }
    /**
     * Runs the addInventory REST call on a background thread; onPreExecute and onPostExecute run
     * on the UI thread and touch the views.
     */
    protected class AsyncAddInventory extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... strings) {
            PacktrackRestAPI objPacktrackRestAPI = new PacktrackRestAPI();
            String  strResultMessage = "";
            JSONObject objJSON = null;
            try {
                objJSON = objPacktrackRestAPI.addInventory(strings[0],strings[1],strings[2],strings[3]);
                JSONParser objJSONParser = new JSONParser();
                // Expected reply shape is a flag, ';', then a message, the same shape the catch
                // builds.
                strResultMessage = objJSONParser.getResultMessage(objJSON);
            } catch (Exception ex) {
                // A failed request is shown as the server's refusals are.
                strResultMessage = "0;" + ex.getMessage();
            }
            return strResultMessage;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the previous result so only the progress bar shows while the call runs.
            txtMessage.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(String strResult) {
            // Splits off the flag and the text after the first ';'. For example,
            // "1;A100|Apple|x|y|z" gives flag "1" and message "A100|Apple|x|y|z"; with no ';'
            // indexOf returns -1, so the whole string is kept as the message.
            String strSuccess = strResult.substring(0,1);
            String strMessage = strResult.substring(strResult.indexOf(";")+1);
            // Only flag "0" is an error; any other first character takes the success path.
            if (strSuccess.equals("0")){
                showMessage(strMessage,0);
            }else{
                try{
                    //write log
                    String strMsg= "Add Inventory for Barcode : " + txtBarcode.getText().toString().trim() + "  at " + objWinFunction.getDateWithFormat("MM/dd/yyyy HH:mm:ss");
                    // Written before the field is cleared below, so the log records the code that
                    // was sent.
                    objLogs.insert(strMsg);
                    //
                    String[] strDataResult = strMessage.split("\\|");
                    // Fields are split on a literal '|', escaped because split takes a regex.
                    // Field 0 is the barcode key, so a repeat scan adds no second row but still
                    // shows success and reloads the list.
                    if (!objAddInvHistoryLog.isExist(strDataResult[0])) // if barcode not exist in db => insert
                    {
                        objAddInvHistoryLog.insert(strDataResult[0], strDataResult[1], strDataResult[2], strDataResult[3], strDataResult[4]);
                    }
                    showMessage(strDataResult[0] + " has been scanned!", 1);
                    // Reloads the list from the table so a newly inserted row appears.
                    initListBarcode();
                    txtBarcode.setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }catch (Exception ex){
                    // A payload with fewer than five fields throws in this block and is shown as
                    // an error.
                    showMessage(ex.toString(), 0);
                }
            }
            // Runs after either branch, so the progress bar hides once the result is handled.
            progressView.setVisibility(View.GONE);
        }
    }
}
