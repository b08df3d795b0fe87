/*
 * Provides an options screen where the user can clear transaction or master data behind a password
 * prompt, open the log list, and upload the local database file to a server. onCreate calls
 * initScreen, which finds the views, attaches the click handlers and loads the current user into
 * objUserData. Each handler later stamps that user's ID into its log entries. Both clear buttons
 * go through a yes/no confirmation and then the password dialog in onClearDataClick, which calls
 * the Options model and writes a DataLogs entry. Upload queues a Volley multipart request and
 * writes its log entry at once, without waiting for the server's answer.
 */
package com.example.win.packtrackandroid.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.win.packtrackandroid.DBInfo;
import com.example.win.packtrackandroid.R;
import com.example.win.packtrackandroid.model.DataLogs;
import com.example.win.packtrackandroid.model.Options;
import com.example.win.packtrackandroid.model.User;
import com.example.win.packtrackandroid.model.UserData;
import com.example.win.packtrackandroid.model.WinFunction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OptionsActivity extends AppCompatActivity {

    /**
     * These helpers are built when the activity object is constructed, before onCreate runs;
     * Options, User and DataLogs receive the activity itself as their argument.
     */
    DBInfo dbInfo = DBInfo.INSTANCE;
    Options objOption = new Options(this);
    WinFunction objWinFunction = new WinFunction();
    User objUser = new User(this);
    /**
     * This placeholder is replaced in initScreen by the user from objUser.getUser(); its
     * getStrUserID feeds every log message written on this screen.
     */
    UserData objUserData = new UserData();
    DataLogs objLogs = new DataLogs(this);
    Button btnClearTransactionData;
    Button btnClearMasterData;
    Button btnLogs;
    Button btnUploadDatabase;
    Button btnExecuteScript;

    LinearLayout progressView;
    String strDefaultLanguage = "1";
    /**
     * Filled once in initScreen and used as the middle part of the uploaded file's name.
     */
    String deviceID = "";

    String strEmployeeSignaturePath = "";
    String strEmployeeSignatureFileName  = "";

    Button btnSave;
    TextView txtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setLanguage();
        // Must run before any click can arrive, because the handlers rely on the views, deviceID
        // and objUserData set up here.
        initScreen();

        setDefaultValue();
    }

    public void setLanguage() {

    }

    public void initScreen() {
        deviceID = objWinFunction.getDeviceID(this);
        progressView = findViewById(R.id.progressBarView);
        txtMessage = findViewById(R.id.txtMessage);
        btnClearTransactionData = findViewById(R.id.btnClearTransactionData);
        btnClearMasterData = findViewById(R.id.btnClearMasterData);

        btnLogs = findViewById(R.id.btnLogs);
        btnUploadDatabase = findViewById(R.id.btnUploadDatabase);
        btnExecuteScript = findViewById(R.id.btnExecute);
        btnSave = findViewById(R.id.btnSave);

        // Only the dialog's "yes" button goes on to the password dialog; "no" has a null listener,
        // so it just closes the confirmation.
        btnClearTransactionData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(OptionsActivity.this)
                        .setTitle("Confirmation")
                        .setMessage("Are you sure to clear transaction data ?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // continue with delete
                                onClearDataClick("transaction");
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        });

        // Same flow as the transaction button, but it passes "master", which onClearDataClick
        // sends to its non-transaction branch.
        btnClearMasterData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(OptionsActivity.this)
                        .setTitle("Confirmation")
                        .setMessage("Are you sure to clear master data ?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // continue with delete
                                onClearDataClick("master");
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        });

        btnLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogsClick();
            }
        });


        btnUploadDatabase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUploadDatabaseClick();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveDataClick();
            }
        });

        // Loaded after the listeners are attached, which is still in time because the handlers
        // read objUserData only when clicked.
        objUserData = objUser.getUser();
    }

    public void setDefaultValue() {

    }

    protected void onLogsClick() {
        startActivity(new Intent(this, ListLogActivity.class));
    }

    protected void onUploadDatabaseClick() {
        String strSDCardPath = Environment.getExternalStorageDirectory() + "/";
        // The parts are joined with no separator between the DB path and the file name, so the
        // string from getDBPath has to end with one for the path to resolve.
        String strSourceFile =  strSDCardPath + dbInfo.getDBPath()  + dbInfo.getDBFILE();
        String strDateTime = objWinFunction.getDateWithFormat("yyyyMMddHHmmss");
        // The name has the form TabletNumber_deviceID_timestamp; for tablet 7 and device X it is
        // "7_X_" followed by the 14-digit yyyyMMddHHmmss stamp.
        String strDestinationFile = objOption.get("TabletNumber") + "_" + deviceID + "_" + strDateTime;

        Uri uriDatabaseFile = Uri.fromFile(new File(strSourceFile));
        // The request only gets queued here, so the log line below is written whether or not the
        // upload later succeeds.
        uploadDatabaseToServer(strDestinationFile, uriDatabaseFile);
        String strMessage = "Upload database by " + objUserData.getStrUserID() + " at " + objWinFunction.getDateWithFormat("MM/dd/yyyy HH:mm:ss");
        objLogs.insert(strMessage);
    }

    /**
     * Sends the database file as a multipart POST through Volley. The result, or a failure to
     * reach the server, reaches the user only as a toast.
     */
    private void uploadDatabaseToServer(final String prmFileName, final Uri prmUrlFile){
        // The target comes from the system property packtrack.upload.url, and the built-in address
        // is used when that property is not set.
        final String url = System.getProperty("packtrack.upload.url", "https://appserver.example/zInterface/adsfp_uploaddatabase.aspx");
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The body is decoded with the platform default charset. Any reply
                        // containing "SUCCESS" anywhere, matched case-sensitively, counts as
                        // success.
                        String resultResponse = new String(response.data);
                        try {
                            if (resultResponse.contains("SUCCESS")) {
                                Toast.makeText(OptionsActivity.this, "Database has been uploaded successfully!", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(OptionsActivity.this, "Uploading database failed!", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors get the same failure toast as a refused upload.
                Log.i("Error", "");
                error.printStackTrace();
                Toast.makeText(OptionsActivity.this, "Uploading database failed!", Toast.LENGTH_LONG).show();
            }
        }) {

            /*
             * Text parameters sent with the upload: the destination file name
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("strFileName", prmFileName);
                return params;
            }

            /*
             * File parts sent with the upload: the database file
             * */
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                params.put("employee", new VolleyMultipartRequest.DataPart(prmFileName, getByteArray(prmUrlFile), "application/*"));
                return params;
            }
        };

        // Volley sends the request asynchronously, and the listeners above run when the server
        // answers or the request fails.
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(volleyMultipartRequest);
    }

    /**
     * Reads the file at the URI's path in 1024-byte chunks into memory. If the file cannot be
     * opened it returns an empty array, and if a read fails it returns the bytes read up to that
     * point; either way it only prints a stack trace.
     */
    public byte[] getByteArray(Uri uri){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(uri.getPath()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            byte[] buffer = new byte[ 1024];
            int bytesRead = 0;

            if(inputStream != null) {
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, bytesRead);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bos.toByteArray();
    }

    /**
     * Shows the password dialog that guards both clear actions; strType picks which data set is
     * cleared once the password matches.
     */
    public void onClearDataClick(final String strType) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        alertDialog.setView(inflater.inflate(R.layout.alertdialog_password, null));

        // Create the alert dialog
        final AlertDialog dialog = alertDialog.create();

        // With cancel disabled, back or a tap outside cannot close the dialog; only its Cancel or
        // Save buttons do.
        dialog.setCancelable(false);
        // The dialog must be shown before its views can be looked up
        dialog.show();

        Button cancel = dialog.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Button save = dialog.findViewById(R.id.btnSave);
        final EditText txtInput = dialog.findViewById(R.id.txtInput);
        txtInput.setSelectAllOnFocus(true);
        txtInput.requestFocus();
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The admin password is the setting packtrack.admin.password; with none set, every
                // input is wrong. Both sides are trimmed and upper-cased, so letter case and
                // surrounding spaces do not matter.
                String strAdminPassword = System.getProperty("packtrack.admin.password");
                if(strAdminPassword != null && txtInput.getText().toString().trim().toUpperCase().equals(strAdminPassword.trim().toUpperCase())) {
                    // Only "transaction", in any letter case, takes this branch; every other
                    // value, "master" included, clears master data.
                    if(strType.toLowerCase().equals("transaction")) {
                        objOption.clearTransactionData();
                        String strMessage = "Data transaction cleared by " + objUserData.getStrUserID() + " at " + objWinFunction.getDateWithFormat("MM/dd/yyyy HH:mm:ss");
                        objLogs.insert(strMessage);
                    } else {
                        objOption.clearMasterData();
                        String strMessage = "Data master cleared by " + objUserData.getStrUserID() + " at " + objWinFunction.getDateWithFormat("MM/dd/yyyy HH:mm:ss");
                        objLogs.insert(strMessage);
                        // After master data is cleared the screen's defaults are reapplied.
                        setDefaultValue();
                    }
                } else {
                    Toast.makeText(OptionsActivity.this, "Wrong password!", Toast.LENGTH_LONG).show();
                }
                // Dismissed on both a match and a mismatch, so after a wrong password the user has
                // to start again from the button.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The empty body makes the hardware back button do nothing, so the screen is left only through
     * the action_back menu item.
     */
    @Override
    public void onBackPressed() {

    }

    public void onSaveDataClick() {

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

        // Closes the screen and returns true so the framework does no further handling of this
        // item.
        if(id == R.id.action_back) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
