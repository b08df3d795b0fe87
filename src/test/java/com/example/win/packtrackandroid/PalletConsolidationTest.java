/*
 * Drives the pallet consolidation screen opened from the main menu, with pallet 10000001 scanned
 * as source and its quantity of 48 awaited before each test. The tests check a confirmed move, a
 * target equal to the source and a quantity above what the source holds, through the screen's
 * fields, the confirm button's visibility and the data_logs table.
 */
package com.example.win.packtrackandroid;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.example.win.packtrackandroid.controller.MainActivity;
import com.example.win.packtrackandroid.controller.PalletConsolidationActivity;

import org.junit.Before;
import org.junit.Test;

public class PalletConsolidationTest extends PacktrackHarness {
    PalletConsolidationActivity screen;

    @Before
    public void openScreenWithSourceAndTarget() throws Exception {
        MainActivity main = startLoggedIn();
        main.findViewById(R.id.btnPalletConsolidation).performClick();
        screen = open(main, PalletConsolidationActivity.class);
        scan(screen, "10000001");
        waitFor(() -> text(screen, R.id.txtQty).equals("48"));
    }

    @Test
    public void confirmedMoveReachesTheServerAndClearsTheScreen() throws Exception {
        // Here the target is entered through the camera button rather than through scan.
        click(screen, "Scan target");
        cameraReads(screen, "10000003");
        type(screen, R.id.txtQty, "8");
        screen.findViewById(R.id.btnConfirm).performClick();
        confirm();
        waitFor(() -> text(screen, R.id.txtMessage).equals("Pallet Consolidation Successfull!"));

        assertEquals("", text(screen, R.id.txtBarcodeSource));
        // The trailing % lets the log text go on after the quantity; exactly one matching row must
        // exist.
        assertEquals(1, rows("data_logs", "strLogTeks LIKE ?", "Pallet Consolidation from : 10000001 to : 10000003 for Qty : 8 %"));
        scan(screen, "10000003");
        waitFor(() -> text(screen, R.id.txtQty).equals("48"));
        scan(screen, "10000002");
        // After reset and confirm(), 10000001 can be scanned as the source again to read what it
        // still holds.
        screen.findViewById(R.id.btnReset).performClick();
        confirm();
        scan(screen, "10000001");
        // The 48 shown before the move minus the 8 moved gives 40.
        waitFor(() -> text(screen, R.id.txtQty).equals("40"));
    }

    @Test
    public void sourceCantBeTheTarget() {
        // The source is already 10000001, so scanning it again as the target must leave the target
        // empty and keep confirm hidden.
        scan(screen, "10000001");

        assertEquals("", text(screen, R.id.txtBarcodeTarget));
        assertEquals("Both pallet can't be same!", text(screen, R.id.txtMessage));
        assertEquals(View.GONE, screen.findViewById(R.id.btnConfirm).getVisibility());
    }

    @Test
    public void moreThanTheSourceHoldsIsRefusedAndKept() throws Exception {
        scan(screen, "10000002");
        // 60 is more than the 48 the source holds.
        type(screen, R.id.txtQty, "60");
        screen.findViewById(R.id.btnConfirm).performClick();
        confirm();
        waitFor(() -> screen.findViewById(R.id.txtMessage).getVisibility() == View.VISIBLE);

        assertEquals("Qty 60 is more than pallet # 10000001 holds (48)!", text(screen, R.id.txtMessage));
        assertEquals("10000002", text(screen, R.id.txtBarcodeTarget));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnConfirm).getVisibility());
    }
}
