/*
 * Signs a user in against a REST service and, on success, stores the account locally, writes a log
 * entry and returns to the caller. login reads both fields and starts AsyncLogin. Its background
 * step asks the server and reduces the reply to a "status;data" string. onPostExecute runs on the
 * UI thread: a status of "0" shows data as an error, and any other status is split into fields,
 * saved through objUser and objLogs, and ends the activity with RESULT_OK.
 */
package com.example.win.packtrackandroid.controller;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.win.packtrackandroid.R;
import com.example.win.packtrackandroid.gson.UserModel;
import com.example.win.packtrackandroid.model.DataLogs;
import com.example.win.packtrackandroid.model.Options;
import com.example.win.packtrackandroid.model.User;
import com.example.win.packtrackandroid.model.WinFunction;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity{
    Button btnLogin;
    TextView txtUsername, txtPassword, txtMessage;
    LinearLayout progressView;
    User objUser = new User(this);
    Options objOption = new Options(this);
    WinFunction objWinFunction = new WinFunction();
    DataLogs objLogs = new DataLogs(this);

    String strDefaultLanguage = "1";
    String deviceID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SetLanguage();
        InitScreen();
    }

    public void InitScreen() {
        deviceID = objWinFunction.getDeviceID(this);

        txtMessage = findViewById(R.id.txtMessage);
        txtUsername = findViewById(R.id.txtUsername);
        txtPassword = findViewById(R.id.txtPassword);
        btnLogin = findViewById(R.id.btnLogin);
        progressView = findViewById(R.id.progressBarView);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    public void login(){
        // Both values are trimmed before sending, so "  bob " goes out as "bob".
        new AsyncLogin().execute(txtUsername.getText().toString().trim(), txtPassword.getText().toString().trim());
    }

    public void SetLanguage() {

    }

    protected class AsyncLogin extends AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground(String... params) {
            PacktrackRestAPI obj = new PacktrackRestAPI();
            String strHasil = "";
            try {
                // params[0] is the username and params[1] the password, in the order login passes
                // them.
                JSONObject jObj = obj.getAccountInformation(params[0], params[1]);
                strHasil = new JSONParser().getResultMessage(jObj);
            } catch (Exception e) {
                // A failed request is shown as the server's refusals are.
                strHasil = "0;" + e.getMessage();
            }
            return strHasil;
        }

        @Override
        protected void onPreExecute() {
            // A previous error message is hidden and the progress view shown while the request
            // runs.
            super.onPreExecute();
            txtMessage.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the first character is the status, and data is everything after the first
            // semicolon. For "1;u01;Ann;Acme;db1", status is "1" and data is "u01;Ann;Acme;db1".
            // The code calls substring(0,1), so result must hold at least one character.
            String status = result.substring(0,1);
            String data = result.substring(result.indexOf(";")+1);
            if(status.equals("0")){//Kalo Error
                txtMessage.setText(data);
                txtMessage.setVisibility(View.VISIBLE);
            }else{
                // Success data needs at least four fields. Continuing the example, arrPecah is
                // {"u01","Ann","Acme","db1"}, and the fourth field is returned as prmDatabaseName.
                String[] arrPecah = data.split(";");
                objUser.insertFromWebAPI(new UserModel(arrPecah[0].trim(), arrPecah[1].trim(), arrPecah[2].trim(), arrPecah[3].trim()) );

                String strLogMessage = "Login : "+ arrPecah[0].trim() + " - " + arrPecah[1].trim();
                strLogMessage = strLogMessage + " at " + objWinFunction.getDateWithFormat("MM/dd/yyyy HH:mm:ss");
                objLogs.insert(strLogMessage);

                Intent returnIntent = new Intent();
                returnIntent.putExtra("prmDatabaseName", arrPecah[3].trim());
                setResult(RESULT_OK, returnIntent);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            // Both branches reach this line, so the progress view is hidden whether the login
            // failed or finished.
            progressView.setVisibility(View.GONE);
        }
    }


}
