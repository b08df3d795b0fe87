/*
 * Home screen that prepares the local database, makes sure a user is signed in and opens the
 * inventory and order screens. initScreen creates the database and option defaults, binds the
 * views, disables the four feature buttons and then checks the stored user. With no stored user it
 * starts LoginActivity for request code 1, and onActivityResult fills the header and enables the
 * buttons once a login returns RESULT_OK. Logout reverses this: it logs the event, deletes the
 * stored user and starts the same login flow. A connectivity receiver, registered in onResume and
 * unregistered in onPause, shows an OFFLINE label while no network is connected.
 */
package com.example.win.packtrackandroid.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.win.packtrackandroid.DBCreator;
import com.example.win.packtrackandroid.R;
import com.example.win.packtrackandroid.model.DataLogs;
import com.example.win.packtrackandroid.model.Options;
import com.example.win.packtrackandroid.model.User;
import com.example.win.packtrackandroid.model.UserData;
import com.example.win.packtrackandroid.model.WinFunction;

import java.net.InetAddress;

public class MainActivity extends AppCompatActivity {
    /**
     * These helpers are built with this at field initialisation, before onCreate runs.
     */
    WinFunction objWinFunction = new WinFunction();
    Options objOption = new Options(this);
    User objUser = new User(this);
    DataLogs objLogs = new DataLogs(this);

    Button btnLogout, btnDownload, btnCheckingInventory, btnAddInventory, btnFillOrder, btnPalletConsolidation;
    LinearLayout progressBarView;
    TextView pbText, txtCompanyName, txtEmployeeName, txtOnline;
    ImageView imgProfile;
    Handler handler;

    String deviceId;
    //Network Receiver---------------------------------------
    private IntentFilter mNetworkStateChangedFilter;
    private BroadcastReceiver mNetworkStateIntentReceiver;
    //--------------------------------------------------------

    @SuppressLint("StaticFieldLeak")
    public static Activity MainAct;

    /**
     * Request code sent with the permission request so its answer can be told apart from other
     * requests.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup, including one from database creation, is caught and its text
        // shown in a short toast.
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            //checking permission
            requestPermission();

            initScreen();
        }catch(Exception ex){
            Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    public void initScreen(){
        // The database and its option defaults are set up before checkingLogin reads the stored
        // user from it.
        DBCreator objDBCreator = new DBCreator(this);
        objDBCreator.StartDB();
        objDBCreator.setOptionDefaultValue();

        deviceId = objWinFunction.getDeviceID(this);
        txtCompanyName = findViewById(R.id.txtCompanyName);
        txtEmployeeName = findViewById(R.id.txtEmployeeName);
        txtOnline = findViewById(R.id.txtOnline);
        btnLogout = findViewById(R.id.btnLogout);
        btnDownload = findViewById(R.id.btnDownload);

        btnCheckingInventory = findViewById(R.id.btnCheckingInventory);
        btnAddInventory = findViewById(R.id.btnAddInventory);
        btnFillOrder = findViewById(R.id.btnFillOrder);
        btnPalletConsolidation = findViewById(R.id.btnPalletConsolidation);

        progressBarView = findViewById(R.id.progressBarView);
        pbText = findViewById(R.id.pbText);

        showAPKButton(true);
        setActionButton();
        // The feature buttons start disabled; checkingLogin enables them only when a stored user
        // id is present.
        enableMainButton(false);
        // initReceiver only builds the filter and the receiver; onResume registers them.
        initReceiver();
        checkingLogin();
    }

    public void showAPKButton(boolean isShow){
        if(!isShow){
            btnDownload.setVisibility(View.GONE);
        }else{
            btnDownload.setVisibility(View.VISIBLE);
        }
    }

    public void setActionButton(){
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogoutClick();
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the download page in whichever app handles web links.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://downloads.example/ptapp/"));
                startActivity(browserIntent);
            }
        });

        btnCheckingInventory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CheckingInventoryActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        btnAddInventory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AddInventoryActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        btnFillOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, FillOrderActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        btnPalletConsolidation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PalletConsolidationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
    }

    /**
     * Logout only happens after the user confirms; the negative button just closes the dialog.
     */
    public void onLogoutClick(){
        new AlertDialog.Builder(this)
                .setTitle("Confirmation")
                .setMessage("Are you sure you want to logout?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The user id for the log line is read before deleteUser runs.
                        String strLogMessage = "Logout : "+ objUser.getUser().getStrUserID();
                        strLogMessage = strLogMessage + " at " + objWinFunction.getDateWithFormat("MM/dd/yyyy HH:mm:ss");
                        objLogs.insert(strLogMessage);
                        objUser.deleteUser();
                        // After the user is deleted the buttons are disabled, and login starts
                        // with the same request code 1 that onActivityResult checks.
                        enableMainButton(false);
                        Intent i = new Intent(MainActivity.this, LoginActivity.class);
                        startActivityForResult(i, 1);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    public void checkingLogin(){
        UserData objUserData = objUser.getUser();
        String sUserId = objUserData.getStrUserID();
        String sCompanyName = objUserData.getStrCompanyName();
        String sEmployeeName = objUserData.getStrEmployeeName();

        // An empty user id means nobody is signed in. equals is called on the returned id, so
        // getStrUserID must not return null.
        if(sUserId.equals("")){
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivityForResult(intent, 1);
        }else{
            enableMainButton(true);
            txtEmployeeName.setText(sEmployeeName);
            txtCompanyName.setText(sCompanyName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK changes the screen. A login left with the back button
        // returns RESULT_CANCELED, so the buttons stay disabled.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The header is filled from the user that LoginActivity stored before finishing,
                // not from the extra in the returned intent.
                UserData objUserData = objUser.getUser();
                txtEmployeeName.setText(objUserData.getStrEmployeeName());
                txtCompanyName.setText(objUserData.getStrCompanyName());
                enableMainButton(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The options item opens OptionsActivity and reports the event as handled; any other item
        // goes to the default handling.
        if (item.getItemId() == R.id.action_options) {
            startActivity(new Intent(this, OptionsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Enables or disables all four feature buttons together and gives them the matching active or
     * disabled text colour.
     */
    public void enableMainButton(Boolean isEnabled){
        if(isEnabled){
            btnCheckingInventory.setEnabled(true);
            btnCheckingInventory.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.active_color));

            btnAddInventory.setEnabled(true);
            btnAddInventory.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.active_color));

            btnFillOrder.setEnabled(true);
            btnFillOrder.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.active_color));

            btnPalletConsolidation.setEnabled(true);
            btnPalletConsolidation.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.active_color));
        }else{
            btnCheckingInventory.setEnabled(false);
            btnCheckingInventory.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.disable_color));

            btnAddInventory.setEnabled(false);
            btnAddInventory.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.disable_color));

            btnFillOrder.setEnabled(false);
            btnFillOrder.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.disable_color));

            btnPalletConsolidation.setEnabled(false);
            btnPalletConsolidation.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.disable_color));
        }
    }

    ///------------------ ONLINE/OFFLINE ------------------------------

    protected void initReceiver()
    {
        //-------------- Network State Changed Actions IntentFilters -----------------------------
        mNetworkStateChangedFilter = new IntentFilter();
        // The filter admits only connectivity change broadcasts.
        mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        mNetworkStateIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On each change the label is refreshed from the current state of the active
                // network.
                if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                    SetOnline(isNetworkAvailable(MainActivity.this));
                }
            }
        };
    }

    /**
     * Online hides the label, so its ONLINE text and colours show only if something makes it
     * visible again. Offline makes the label visible with "OFFLINE" on the offline background.
     */
    public void SetOnline(boolean isOnline) {
        if (isOnline) {
            txtOnline.setVisibility(View.GONE);
            txtOnline.setText("ONLINE");
            txtOnline.setTextColor(ContextCompat.getColor(this, R.color.online_color));
            txtOnline.setBackgroundColor(ContextCompat.getColor(this, R.color.online_background_color));
        }
        else{
            txtOnline.setVisibility(View.VISIBLE);
            txtOnline.setText("OFFLINE");
            txtOnline.setBackgroundColor(ContextCompat.getColor(this, R.color.offline_background_color));
        }
    }

    public boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // True only when an active network exists and reports itself connected; no active network
        // gives false.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public class isOnline extends AsyncTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Returns true when the host name resolves and false when the lookup throws, for
            // example with no network.
            try {
                InetAddress ipAddr = InetAddress.getByName("www.server.example");
                return !ipAddr.equals("");

            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean status) {
            status.equals(true);
        }
    }
    //----------------------------------------------------------------------

    protected void showMessage(String prmMessageText) {
        Toast.makeText(this, prmMessageText, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // After these three calls the receiver is registered once, and onPause unregisters it
            // again.
            registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
            unregisterReceiver(mNetworkStateIntentReceiver);
            registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);

            showAPKButton(true);
            // The download button is shown on every resume and hidden again 10000 ms later, that
            // is after 10 seconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    btnDownload.setVisibility(View.GONE);
                }
            }, 10000);
        } catch(Exception ex){
            String s = ex.getMessage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume registers the receiver again.
        if (mNetworkStateIntentReceiver != null) {
            unregisterReceiver(mNetworkStateIntentReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //---------------- SET Application LANGUAGE -----------------------------------------
    public void SetLanguage(){

    }


    private boolean checkPermission() {
        // Each call returns PERMISSION_GRANTED or PERMISSION_DENIED for one permission of the ten
        // checked here.
        int result6 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int result7 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int result8 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH);
        int result9 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result10 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result11 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        int result12 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.INTERNET);
        int result13 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_NETWORK_STATE);
        int result14 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.VIBRATE);
        int result15 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);

        // All ten have to be granted; a single denial makes the whole check false.
        return  result6 == PackageManager.PERMISSION_GRANTED &&
                result7 == PackageManager.PERMISSION_GRANTED &&
                result8 == PackageManager.PERMISSION_GRANTED &&
                result9 == PackageManager.PERMISSION_GRANTED &&
                result10 == PackageManager.PERMISSION_GRANTED &&
                result11 == PackageManager.PERMISSION_GRANTED &&
                result12 == PackageManager.PERMISSION_GRANTED &&
                result13 == PackageManager.PERMISSION_GRANTED &&
                result14 == PackageManager.PERMISSION_GRANTED &&
                result15 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // If any permission is missing, all ten are requested again in one call. The system
        // prompts only for those not yet granted and reports the rest as granted.
        if (!checkPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CAMERA,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.INTERNET,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.VIBRATE,
                            Manifest.permission.RECORD_AUDIO},
                    PERMISSION_REQUEST_CODE);
        }
    }
}
