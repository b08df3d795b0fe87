package com.example.win.packtrackandroid.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.win.packtrackandroid.controller.AddInventoryActivity;
import com.example.win.packtrackandroid.controller.CheckingInventoryActivity;
import com.example.win.packtrackandroid.controller.FillOrderActivity;
import com.example.win.packtrackandroid.controller.PalletConsolidationActivity;

/**
 * Receives the device scanner's "BARCODE_ACTION" broadcast, whose "barcode" extra carries the
 * scanned text, and hands that text to onBarcodeReceive of the screen named in ActivityName. Each
 * scanning screen registers its own receiver, so the Context is the screen that registered it.
 */
public class BarcodeReceiver extends BroadcastReceiver {
    public static String ActivityName = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        String strBarcode = intent.getStringExtra("barcode");
        if (strBarcode == null) {
            return;
        }
        if (ActivityName.equals("CheckingInventory") && context instanceof CheckingInventoryActivity) {
            ((CheckingInventoryActivity) context).onBarcodeReceive(strBarcode);
        } else if (ActivityName.equals("AddInventory") && context instanceof AddInventoryActivity) {
            ((AddInventoryActivity) context).onBarcodeReceive(strBarcode);
        } else if (ActivityName.equals("FillOrder") && context instanceof FillOrderActivity) {
            ((FillOrderActivity) context).onBarcodeReceive(strBarcode);
        } else if (ActivityName.equals("PalletConsolidation") && context instanceof PalletConsolidationActivity) {
            ((PalletConsolidationActivity) context).onBarcodeReceive(strBarcode);
        }
    }
}
