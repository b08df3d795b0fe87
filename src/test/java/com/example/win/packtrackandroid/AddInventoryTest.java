/*
 * Drives the Add Inventory screen against the server that the harness starts. A typed barcode that
 * the server accepts is listed, stored with its product, quantity and ticket, and logged. A camera
 * scan of a barcode the server refuses shows its message in red, and a stopped server also gives a
 * red message with an empty list.
 */
package com.example.win.packtrackandroid;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.example.win.packtrackandroid.controller.AddInventoryActivity;
import com.example.win.packtrackandroid.controller.MainActivity;

import org.junit.Before;
import org.junit.Test;

public class AddInventoryTest extends PacktrackHarness {
    AddInventoryActivity screen;

    @Before
    public void openScreen() throws Exception {
        MainActivity main = startLoggedIn();
        main.findViewById(R.id.btnAddInventory).performClick();
        // open checks the Intent that the button click above started and builds the screen from
        // it, so the click has to come first.
        screen = open(main, AddInventoryActivity.class);
    }

    /**
     * The row count of the screen's barcode list tells the tests that a confirmed barcode was
     * accepted.
     */
    private int listed() {
        return ((ListView) screen.findViewById(R.id.listBarcode)).getAdapter().getCount();
    }

    @Test
    public void addedBarcodeIsStoredOnceAndListed() throws Exception {
        type(screen, R.id.txtBarcode, "20000001");
        screen.findViewById(R.id.btnConfirm).performClick();
        // The reply comes back on another thread. waitFor idles the main looper until the list
        // holds one row, or fails after 1000 rounds of 10 ms, about ten seconds.
        waitFor(() -> listed() == 1);

        assertEquals("20000001 has been scanned!", text(screen, R.id.txtMessage));
        assertEquals(1, rows("add_inventory", "strBarcode = ? AND strProduct = ? AND intQty = 48 AND strTicket = ?", "20000001", "APL-GAL-40", "T-5101"));
        assertEquals(1, rows("data_logs", "strLogTeks LIKE ?", "Add Inventory for Barcode : 20000001 %"));
    }

    @Test
    public void refusalIsShownInRedAndNothingIsStored() throws Exception {
        screen.findViewById(R.id.btnScanBarcode).performClick();
        cameraReads(screen, "10000001");
        // The refusal is awaited through the message becoming visible, because a refused barcode
        // never reaches the list.
        waitFor(() -> screen.findViewById(R.id.txtMessage).getVisibility() == View.VISIBLE);

        assertEquals("Barcode # 10000001 has already been added!", text(screen, R.id.txtMessage));
        assertEquals(screen.getResources().getColor(R.color.red_800),
                ((ColorDrawable) screen.findViewById(R.id.txtMessage).getBackground()).getColor());
        assertEquals(0, listed());
    }

    @Test
    public void unreachableServerIsShownInRed() throws Exception {
        server.stop();
        type(screen, R.id.txtBarcode, "20000001");
        screen.findViewById(R.id.btnConfirm).performClick();
        // The hidden progress bar is the sign that the failed request was handled, so the message
        // is checked only after it.
        waitFor(() -> screen.findViewById(R.id.layoutProgressBar).getVisibility() == View.GONE);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtMessage).getVisibility());
        assertEquals(screen.getResources().getColor(R.color.red_800),
                ((ColorDrawable) screen.findViewById(R.id.txtMessage).getBackground()).getColor());
        assertEquals(0, listed());
    }
}
