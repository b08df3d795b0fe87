/*
 * Runs a screen that moves a quantity from a source pallet to a target pallet. Barcodes come in
 * through onBarcodeReceive or from ScanBarcodeGoogleActivity through onActivityResult. Filling the
 * source starts AsyncGetSourceQty, which writes the pallet's available quantity into txtQty.
 * refreshButton shows Confirm only once source, target and a non-zero quantity are present.
 * Confirm asks first, then AsyncDoPalletConsolidation posts the move, logs it locally and clears
 * the fields on success. initScreen must run before any handler because it binds every view and
 * loads the user data that both tasks send.
 */
package com.example.win.packtrackandroid.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.win.packtrackandroid.DBInfo;
import com.example.win.packtrackandroid.R;
import com.example.win.packtrackandroid.helper.BarcodeReceiver;
import com.example.win.packtrackandroid.model.DataLogs;
import com.example.win.packtrackandroid.model.User;
import com.example.win.packtrackandroid.model.UserData;
import com.example.win.packtrackandroid.model.WinFunction;

import org.json.JSONObject;

public class PalletConsolidationActivity extends AppCompatActivity {

    DBInfo dbInfo = DBInfo.INSTANCE;

    WinFunction objWinFunction = new WinFunction();
    /**
     * The User object is built with this activity; initScreen replaces the empty UserData created
     * on the next line with the one it returns.
     */
    User objUser = new User(this);
    UserData objUserData = new UserData();
    DataLogs objLogs = new DataLogs(this);

    String strDefaultLanguage = "1" ;

    Button btnConfirm;
    Button btnReset;
    LinearLayout progressView;
    TextView txtMessage;

    EditText txtBarcodeTarget;
    EditText txtBarcodeSource;
    EditText txtQty ;

    private IntentFilter barcodeFilter;
    private BarcodeReceiver barcodeReceiver = new BarcodeReceiver();
    /**
     * Filled in initScreen and sent as the first parameter of every consolidation post.
     */
    String deviceID = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_palletconsolidation);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // initScreen has to come before setDefaultValue and the receiver registration, so the
        // views exist before any barcode can arrive.
        setLanguage();
        initScreen();
        setDefaultValue();

        barcodeFilter = new IntentFilter("BARCODE_ACTION");
        // Each screen registers its own BarcodeReceiver until onDestroy. ActivityName is a static
        // field, so the value set here applies to every receiver instance.
        registerReceiver(barcodeReceiver, barcodeFilter);
        BarcodeReceiver.ActivityName ="PalletConsolidation" ;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(barcodeReceiver);
    }

    /**
     * The back key is ignored, so the screen can only be left through the action_back menu item.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    public void setDefaultValue(){
    }

    public void setLanguage(){
    }

    public void showConfirm(boolean blShow){
        if ( blShow ) {
            btnConfirm.setVisibility(View.VISIBLE);
        } else {
            btnConfirm.setVisibility(View.GONE);
        }
    }

    public void showReset(boolean blShow){
        if ( blShow ) {
            btnReset.setVisibility(View.VISIBLE);
        } else {
            btnReset.setVisibility(View.GONE);
        }
    }

    /**
     * Confirm is shown only when source and target are non-empty and the quantity is neither blank
     * nor "0"; Reset is always visible. For example, after a lookup writes "0" into txtQty,
     * Confirm stays hidden.
     */
    public void refreshButton(){
        if ( txtBarcodeSource.getText().toString().trim().equals("") ||
                txtBarcodeTarget.getText().toString().trim().equals("") ||
                txtQty.getText().toString().trim().equals("0") ||
                txtQty.getText().toString().trim().equals("")) {
            showConfirm(false);
            showReset(true);
        } else {
            showConfirm(true);
            showReset(true);
        }
    }

    public void clearScreen(){
        txtBarcodeSource.setText("");
        txtBarcodeTarget.setText("");
        txtQty.setText("");
    }

    public void initScreen(){
        deviceID = objWinFunction.getDeviceID(this);
        progressView = findViewById(R.id.layoutProgressBar);
        txtMessage = findViewById(R.id.txtMessage);
        txtBarcodeSource = findViewById(R.id.txtBarcodeSource);
        txtBarcodeTarget = findViewById(R.id.txtBarcodeTarget);

        btnConfirm = findViewById(R.id.btnConfirm);
        btnReset = findViewById(R.id.btnReset);

        txtQty = findViewById(R.id.txtQty);

        objUserData = objUser.getUser();
    }


    /**
     * An empty barcode is ignored. When both fields are already filled, a new scan changes neither
     * field, but the same-pallet check below still runs.
     */
    public void onBarcodeReceive(String strBarcode) {
        if ( strBarcode.compareTo("") != 0  ){
            // First scan fills the source pallet, the next one the target pallet
            if ( txtBarcodeSource.getText().toString().trim().equals("") ) {
                txtBarcodeSource.setText(strBarcode);
                // Only the source pallet triggers a quantity lookup; the target needs none.
                getQtyBarcodeSource(strBarcode);
            } else if ( !txtBarcodeSource.getText().toString().trim().equals("") &&
                        txtBarcodeTarget.getText().toString().trim().equals("")){
                txtBarcodeTarget.setText(strBarcode);
            }

            // For example, source "A1" and a scan of "A1" first fill the target with "A1". This
            // check then clears it again and shows a yellow warning, so the next scan still goes
            // to the target.
            if ( txtBarcodeSource.getText().toString().trim().equals(txtBarcodeTarget.getText().toString().trim()) ) {
                txtBarcodeTarget.setText("");
                showMessage("Both pallet can't be same!",2);
            }
            refreshButton();
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void onScanBarcodeSourceClick(View v){
        Intent intent = new Intent(this, ScanBarcodeGoogleActivity.class);
        // Request code 1 tells onActivityResult to fill the source field; code 2 on the next
        // handler fills the target.
        startActivityForResult(intent,1);
    }

    public void onScanBarcodeTargetClick(View v){
        Intent intent = new Intent(this, ScanBarcodeGoogleActivity.class);
        startActivityForResult(intent,2);
    }

    /**
     * Checks run in order and stop at the first failure. Only a blank quantity is rejected here,
     * because refreshButton already hides Confirm when the quantity is "0".
     */
    public void onConfirmClick(View v){
        if ( txtBarcodeSource.getText().toString().trim().equals("")){
            showMessage("Taken from barcode can't be empty!",2);
            return;
        } else if ( txtBarcodeTarget.getText().toString().trim().equals("")){
            showMessage("Sent to barcode can't be empty!",2);
            return;
        } else if (txtQty.getText().toString().trim().equals("")) {
            showMessage("Qty can't be empty!",2);
            return;
        } else if ( txtBarcodeSource.getText().toString().trim().equals(txtBarcodeTarget.getText().toString().trim())){
            showMessage("Both pallet can't be same!",2);
            return;
        } else {
            String strMessage = "Do you want to move qty : " + txtQty.getText().toString().trim() + " from pallet # : " +
                                txtBarcodeSource.getText().toString().trim() + " to pallet # : " +
                                txtBarcodeTarget.getText().toString().trim() + "?" ;
            // The move is posted only after Yes; No just closes the dialog with nothing sent.
            new AlertDialog.Builder(this)
                    .setTitle("Confirmation")
                    .setMessage(strMessage)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            doPalletConsolidation(txtBarcodeSource.getText().toString().trim(),
                                              txtBarcodeTarget.getText().toString().trim(),
                                              txtQty.getText().toString().trim());
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        }
    }

    /**
     * Reset happens only after Yes. It clears the three fields, hides Confirm and returns focus to
     * the source field, but leaves any status message showing.
     */
    public void onResetClick(View v){
        new AlertDialog.Builder(this)
                .setTitle("Confirmation")
                .setMessage("Do you want to create New Pallet Consolidation?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearScreen();
                        showConfirm(false);

                        txtBarcodeSource.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Re-runs the quantity lookup for a source barcode typed by hand instead of scanned.
     */
    public void onConfirmSourceClick(View v){
        getQtyBarcodeSource(txtBarcodeSource.getText().toString().trim());
    }

    /**
     * For a target typed by hand, this only closes the keyboard and re-evaluates which buttons
     * show, since the target needs no lookup.
     */
    public void onConfirmSentClick(View v){
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        refreshButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_back) {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data){
        // Any result other than RESULT_OK, such as the scanner closing without a read, leaves both
        // fields unchanged.
        if (requestCode == 1 ) {
            if ( resultCode == RESULT_OK) {
                String result = data.getStringExtra("barcode");
                txtBarcodeSource.setText(result);
                getQtyBarcodeSource(result);
                refreshButton();
            }
        }
        if (requestCode == 2 ) {
            if ( resultCode == RESULT_OK) {
                String result = data.getStringExtra("barcode");
                // Unlike onBarcodeReceive, no same-pallet check runs here; onConfirmClick still
                // rejects equal pallets.
                txtBarcodeTarget.setText(result);
                refreshButton();
            }
        }
    }

    /**
     * Type 1 shows green for success and type 2 yellow for warnings; any other type, 0 in this
     * file, shows red for failures.
     */
    protected void showMessage(String message, int type){
        if ( type == 1) {
            txtMessage.setBackgroundColor(getResources().getColor(R.color.green_800));
        } else if ( type == 2){
            txtMessage.setBackgroundColor(getResources().getColor(R.color.yellow_A700));
        } else {
            txtMessage.setBackgroundColor(getResources().getColor(R.color.red_800));
        }
        txtMessage.setText(message);
        txtMessage.setVisibility(View.VISIBLE);
    }


    protected void hideMessage(){
        txtMessage.setText("");
        txtMessage.setVisibility(View.GONE);
    }

    protected void getQtyBarcodeSource(String strBarcode){
        // Parameter order must match params[0..2] in AsyncGetSourceQty: user ID, database name,
        // barcode.
        new AsyncGetSourceQty().execute(objUserData.getStrUserID(),
                                     objUserData.getStrDatabaseName(),
                                     strBarcode) ;
    }

    protected void doPalletConsolidation(String strBarcodeSource , String strBarcodeTarget, String strQty){
        // Clears any earlier message so only this post's outcome is shown.
        hideMessage();
        // The six values map in this order to params[0..5] in
        // AsyncDoPalletConsolidation.doInBackground.
        new AsyncDoPalletConsolidation().execute(   deviceID,
                                                    objUserData.getStrUserID(),
                                                    objUserData.getStrDatabaseName(),
                                                    strBarcodeSource,
                                                    strBarcodeTarget,
                                                    strQty);
    }

    /**
     * Fetches the source pallet's quantity. On an exception it toasts the error and returns "",
     * which onPostExecute treats as code "0".
     */
    protected class AsyncGetSourceQty extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... params) {
            String strResult = "" ;

            JSONObject jsonObj;
            PacktrackRestAPI objRestAPI = new PacktrackRestAPI();
            try {
                jsonObj = objRestAPI.getQtySourceBarcode(params[0],params[1],params[2]);
                JSONParser jsonParser = new JSONParser();
                strResult = jsonParser.getResultMessage(jsonObj);
            }catch (final Exception e){
                // Toasts can only be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast objToast = Toast.makeText(PalletConsolidationActivity.this, e.getMessage(), Toast.LENGTH_LONG);
                        objToast.setGravity(Gravity.TOP, 0, 0);
                        objToast.show();
                    }
                });
            }
            return strResult;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            txtMessage.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            String strCode ;
            String strQty;
            // Result is "<code>;<value>", code "0" meaning no quantity
            strCode = s.isEmpty() ? "0" : s.substring(0,1);
            // For example, "1;25" gives code "1" and quantity "25". For "", indexOf returns -1, so
            // substring(0) yields "" and the code defaults to "0".
            strQty = s.substring(s.indexOf(";") + 1);

            if ( strCode.equals("0")) {
                txtQty.setText("0");
                showMessage("Barcode : " + txtBarcodeSource.getText().toString().trim() + " does not have Quantity!" , 2);
            } else {
                txtQty.setText(strQty);
            }
            // The quantity just written decides whether Confirm can show.
            refreshButton();

            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the consolidation. An exception becomes the result "0;<its message>", which
     * onPostExecute reports as a failure in red.
     */
    protected class AsyncDoPalletConsolidation extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... params) {
            String strResult = "" ;

            JSONObject jsonObj;
            PacktrackRestAPI objRestAPI = new PacktrackRestAPI();
            try {
                jsonObj = objRestAPI.postPalletConsolidation(params[0],params[1],params[2],params[3],params[4],params[5]);
                JSONParser jsonParser = new JSONParser();
                strResult = jsonParser.getResultMessage(jsonObj);
            }catch (Exception e){
                strResult = "0;" + e.getMessage();
            }
            return strResult;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both buttons stay hidden while the post runs, so it cannot be submitted again or
            // reset mid-request.
            showConfirm(false);
            showReset(false);
            txtMessage.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            String strCode ;
            String strMessage;
            // Result is "<code>;<message>", code "0" meaning failure
            strCode = s.isEmpty() ? "0" : s.substring(0,1);
            strMessage = s.substring(s.indexOf(";") + 1);

            if ( strCode.equals("0")) {
                // On failure both buttons come back with the fields untouched, so the same move
                // can be retried.
                showConfirm(true);
                showReset(true);
                showMessage(strMessage,0);
            } else {
                // The log text is built from the fields before clearScreen below empties them;
                // reversing the order would log blank values.
                String strLogMessage = "Pallet Consolidation from : " + txtBarcodeSource.getText().toString().trim() + " " +
                        "to : " + txtBarcodeTarget.getText().toString().trim() + " " +
                        "for Qty : " + txtQty.getText().toString().trim() + " " +
                        "at " + objWinFunction.getDateWithFormat("MM/dd/yyyy HH:mm:ss");
                objLogs.insert(strLogMessage);

                showMessage("Pallet Consolidation Successfull!" , 1);
                showConfirm(false);
                showReset(true);
                clearScreen();
            }

            progressView.setVisibility(View.GONE);
        }
    }

}
