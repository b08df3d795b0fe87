/*
 * Looks up inventory details for a barcode. The code comes from a broadcast, from the scanner
 * screen started with request code 888, or from the input field on OK, and checkingInventory logs
 * the check and starts a background request with user ID, company name and barcode. The reply is a
 * one-character flag, ';', then the details: flag "0" or a failed request shows the message and
 * hides both information panels, otherwise eight ';'-separated fields fill the detail views. A
 * failed request is also reported as a toast posted from the background thread through
 * runOnUiThread.
 */
package com.example.win.packtrackandroid.controller;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.win.packtrackandroid.DBInfo;
import com.example.win.packtrackandroid.Manifest;
import com.example.win.packtrackandroid.R;
import com.example.win.packtrackandroid.helper.BarcodeReceiver;
import com.example.win.packtrackandroid.model.DataLogs;
import com.example.win.packtrackandroid.model.User;
import com.example.win.packtrackandroid.model.UserData;
import com.example.win.packtrackandroid.model.WinFunction;

import org.json.JSONObject;

public class CheckingInventoryActivity extends AppCompatActivity {

    ////controls
    LinearLayout layoutInformation,layoutInformationTotal, progressView;
    /**
     * Detail views filled from the reply's eight fields; see onPostExecute for the field order.
     */
    TextView txtMessage, txtTotalPallets, txtProductCode, txtCrop, txtLabel, txtVariety, txtPack, txtQty, txtQtyBarcode;
    EditText txtInput;
    DBInfo dbInfo = DBInfo.INSTANCE;
    WinFunction objWinFunction = new WinFunction();
    User objUser = new User(this);
    /**
     * Replaced in initScreen; its user ID and company name are sent with every lookup.
     */
    UserData objUserData = new UserData();
    DataLogs objLogs = new DataLogs(this);
    String strDefaultLanguage="1";
    private IntentFilter barcodeFilter;
    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts reach this screen only
     * while it exists.
     */
    private BarcodeReceiver objBarcodeReceiver;
    //
    String deviceID="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkinginventory);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //set orientation portrait
        setLanguage();
        initScreen();
        setDefaultValue();
        //broadcast receiver
        barcodeFilter = new IntentFilter("BARCODE_ACTION");
        objBarcodeReceiver = new BarcodeReceiver();
        registerReceiver(objBarcodeReceiver, barcodeFilter, Manifest.permission.BCR, null);
        // The field is static, so this overwrites whatever name another screen's receiver set
        // before.
        BarcodeReceiver.ActivityName="CheckingInventory";
        //
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(objBarcodeReceiver);
    }
    public void initScreen(){
        deviceID =objWinFunction.getDeviceID(this);
        ///controls
        layoutInformation =findViewById(R.id.layoutInformation);
        layoutInformationTotal =findViewById(R.id.layoutInformationTotal);
        progressView =findViewById(R.id.layoutProgressBar);
        txtMessage = findViewById(R.id.txtMessage);
        txtProductCode = findViewById(R.id.txtProductCode);
        txtCrop = findViewById(R.id.txtCrop);
        txtLabel = findViewById(R.id.txtLabel);
        txtVariety = findViewById(R.id.txtVariety);
        txtPack = findViewById(R.id.txtPack);
        txtQty = findViewById(R.id.txtQty);
        txtTotalPallets = findViewById(R.id.txtTotalPallets);
        txtQtyBarcode = findViewById(R.id.txtQtyBarcode);
        txtInput = findViewById(R.id.txtInput);
        //
        objUserData=objUser.getUser();
    }
    public void setDefaultValue(){

    }
    public void setLanguage(){

    }
    public void onBarcodeReceive(String strBarcode){
        // compareToIgnoreCase with "" is non-zero exactly when the barcode has at least one
        // character, so only empty codes are dropped; the code is not trimmed.
        if (strBarcode.compareToIgnoreCase("") != 0)
        {
            txtInput.setText(strBarcode);
            // Starts the lookup before hiding the keyboard; the request runs asynchronously.
            checkingInventory(strBarcode);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
    /**
     * Hardware back does nothing because super is not called; the menu back item is the only way
     * out.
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
            // This exit slides in the opposite direction from the add screen's.
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the barcode scanner screen
        if (requestCode == 888) {
            // A cancelled scan is ignored and the previous input stays.
            if (resultCode == RESULT_OK) {
                String strBarcode = data.getStringExtra("barcode");
                txtInput.setText(strBarcode);
                checkingInventory(strBarcode);
            }
        }
    }
    public void onScanBarcodeClick(View view){
        Intent intent = new Intent(this,ScanBarcodeGoogleActivity.class);
        // 888 must match the requestCode check in onActivityResult.
        startActivityForResult(intent, 888);
    }
    public void onOK (View view){
        // The emptiness check uses the trimmed text, which is also what gets sent.
        if (txtInput.getText().toString().trim().equals("")){
            showMessage("Barcode # can't be empty!");
        }else{
            checkingInventory(txtInput.getText().toString().trim());
        }
    }
    /**
     * Only sets text and visibility; the banner keeps whatever background the layout gives it.
     */
    protected void showMessage(String strMes){
        txtMessage.setText(strMes);
        txtMessage.setVisibility(View.VISIBLE);
    }
    /**
     * Writes the log line before the request, so every attempt is logged whatever the outcome.
     * Nothing here rejects an empty barcode; onOK checks for that and onBarcodeReceive drops empty
     * codes.
     */
    protected  void checkingInventory(String strBarcode){
        //write log
        String strMsg= "Checking Barcode : " + strBarcode + " at " + objWinFunction.getDateWithFormat("MM/dd/yyyy HH:mm:ss");
        objLogs.insert(strMsg);
        //
        AsyncGetInventoryInfo objAsyncGetInventoryInfo = new AsyncGetInventoryInfo();
        // Arguments become strings[0] to strings[2]: user ID, company name, barcode.
        objAsyncGetInventoryInfo.execute(objUserData.getStrUserID(),objUserData.getStrCompanyName(), strBarcode);
        // execute returns at once, so focus goes back to the input while the lookup is still
        // running.
        txtInput.requestFocus();
    }
    protected class AsyncGetInventoryInfo extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... strings) {
            PacktrackRestAPI objPacktrackRestAPI = new PacktrackRestAPI();
            String  strResultMessage = "";
            JSONObject objJSON = null;
            try {
                objJSON = objPacktrackRestAPI.getInventoryInfo(strings[0],strings[1],strings[2]);
                JSONParser objJSONParser = new JSONParser();
                strResultMessage = objJSONParser.getResultMessage(objJSON);
            } catch (final Exception ex) {
                // Toasts can only be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(CheckingInventoryActivity.this, ex.getMessage(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 0);
                        toast.show();
                    }
                });
                // An empty result tells onPostExecute the request failed; the toast carries the
                // error text.
                strResultMessage = "";
            }
            return strResultMessage;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the previous error so only the progress bar shows during the lookup.
            txtMessage.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String strResult) {
            // The keyboard is hidden on every result, whatever the flag.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            // Same format as the add screen: a one-character flag, ';', then the message. An empty
            // result, from a failed request, counts as flag "0".
            String strSuccess = strResult.isEmpty() ? "0" : strResult.substring(0,1);
            // With an empty result indexOf returns -1 and substring(0) gives "", so the error
            // banner appears with no text and the toast is the only error message.
            String strMessage = strResult.substring(strResult.indexOf(";")+1);
            if (strSuccess.equals("0")){
                txtMessage.setText(strMessage);
                txtMessage.setVisibility(View.VISIBLE);
                // Both panels are hidden so details from an earlier barcode are not left beside
                // the error.
                layoutInformation.setVisibility(View.GONE);
                layoutInformationTotal.setVisibility(View.GONE);
            }else{
                layoutInformation.setVisibility(View.VISIBLE);
                layoutInformationTotal.setVisibility(View.VISIBLE);
                /////
                String [] strInf= strMessage.split(";");
                // Needs at least eight ';'-separated fields. For example, message
                // "P1;Corn;L;V;Box;10;4;2" sets product code P1, crop Corn, label L, variety V,
                // pack Box, quantity 10, total pallets 4 and barcode quantity 2, each trimmed.
                txtProductCode.setText(strInf[0].trim());
                txtCrop.setText(strInf[1].trim());
                txtLabel.setText(strInf[2].trim());
                txtVariety.setText(strInf[3].trim());
                txtPack.setText(strInf[4].trim());
                txtQty.setText(strInf[5].trim());
                txtTotalPallets.setText(strInf[6].trim());
                txtQtyBarcode.setText(strInf[7].trim());
            }
            // Runs after either branch, so the progress bar hides once the result is shown.
            progressView.setVisibility(View.GONE);
        }
    }



}
