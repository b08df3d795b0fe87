/*
 * Scans one barcode with the camera and hands it back to the activity that started it. A
 * BarcodeCapture fragment reads only CODE_128 and CODE_39 with the back camera and autofocus, and
 * reports each read to onRetrieved. setUI returns a barcode of an accepted length under the
 * "barcode" extra with RESULT_OK, plays a beep and finishes. Reads of any other length are
 * ignored, so scanning continues.
 */
package com.example.win.packtrackandroid.controller;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.example.win.packtrackandroid.R;
import com.google.android.gms.samples.vision.barcodereader.BarcodeCapture;
import com.google.android.gms.samples.vision.barcodereader.BarcodeGraphic;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.List;

import xyz.belvi.mobilevisionbarcodescanner.BarcodeRetriever;

public class ScanBarcodeGoogleActivity extends AppCompatActivity implements BarcodeRetriever {
    BarcodeCapture barcodeCapture;
    ImageButton btnFlash;
    MediaPlayer mpBeep;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_barcode_google);
        // The beep player is created once here, played in setUI and released in onDestroy.
        mpBeep = MediaPlayer.create(this, R.raw.ti_na);
        btnFlash = findViewById(R.id.btnFlash);
        SetLanguage();
        setupQREader();
        setActionButton();
    }


    void setupQREader() {
        barcodeCapture = (BarcodeCapture) getSupportFragmentManager().findFragmentById(R.id.barcode);
        barcodeCapture.setRetrieval(this);
        barcodeCapture.shouldAutoFocus(true)
                .setBarcodeFormat(Barcode.CODE_128 | Barcode.CODE_39);
        barcodeCapture.setCameraFacing(CameraSource.CAMERA_FACING_BACK);

        if ( !getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            btnFlash.setVisibility(View.GONE);
        }
        // refresh(true) applies the camera settings made above.
        barcodeCapture.refresh(true);
    }

    public void SetLanguage(){

    }

    protected void setActionButton() {
        btnFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's tag holds the flash state, with its starting value taken from the
                // layout. The icon shows what the next tap will do, so turning the flash on shows
                // the flash-off icon.
                if ( btnFlash.getTag().toString().equals("off")){
                    btnFlash.setTag("on");
                    barcodeCapture.setShowFlash(true);
                    btnFlash.setImageResource(R.drawable.icon_flash_off);
                } else {
                    btnFlash.setTag("off");
                    barcodeCapture.setShowFlash(false);
                    btnFlash.setImageResource(R.drawable.icon_flash_on);
                }
                // Restarts the capture so the new flash setting takes effect.
                barcodeCapture.refresh(true);
            }
        });

    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mpBeep != null) {
            // A sound still playing after a scan is let go when it ends, so it is not cut off.
            if (mpBeep.isPlaying()) {
                mpBeep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
            } else {
                mpBeep.release();
            }
        }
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
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Only barcodes of the accepted lengths are returned to the caller
    private void setUI(String barcode){
        // Only lengths 4 to 8, 10 and 12 are accepted. A 9-, 11- or 13-character read is dropped,
        // and the camera keeps scanning.
        if (barcode.length() == 8  || barcode.length() == 12 || barcode.length() == 10  || barcode.length() == 4 || barcode.length() == 5 || barcode.length() == 6 || barcode.length() == 7) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("barcode", barcode);
            setResult(RESULT_OK, returnIntent);
            mpBeep.start();
            // Finishing delivers the intent to the caller's onActivityResult.
            finish();
        }
    }



    @Override
    public void onRetrieved(final Barcode barcode) {
        Log.d("BarcodeScanner", "Barcode read: " + barcode.displayValue);
        // The barcode callback may arrive off the UI thread; setUI runs on the UI thread because
        // it sets the result, plays the beep and finishes the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUI(barcode.displayValue);
            }
        });
    }

    @Override
    public void onRetrievedMultiple(Barcode closetToClick, List<BarcodeGraphic> barcode) {

    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {

    }

    @Override
    public void onPermissionRequestDenied() {
        // Finishing without setResult gives the caller RESULT_CANCELED, which
        // PalletConsolidationActivity ignores.
        finish();
    }

    @Override
    public void onRetrievedFailed(String reason) {

    }

}
