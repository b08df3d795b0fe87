/*
 * Checks the Checking Inventory screen. Typed, camera-read and scanner-broadcast barcodes fill
 * eight information fields and are logged. An unknown barcode shows the server's message, a
 * stopped server raises a toast, and in both cases the panes stay hidden. The last test opens Add
 * Inventory over this screen and expects a later scanner broadcast to leave this screen's input
 * alone while the new screen stores its barcode.
 */
package com.example.win.packtrackandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.example.win.packtrackandroid.controller.AddInventoryActivity;
import com.example.win.packtrackandroid.controller.CheckingInventoryActivity;
import com.example.win.packtrackandroid.controller.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CheckingInventoryTest extends PacktrackHarness {
    MainActivity main;
    CheckingInventoryActivity screen;

    @Before
    public void openScreen() throws Exception {
        main = startLoggedIn();
        main.findViewById(R.id.btnCheckingInventory).performClick();
        screen = open(main, CheckingInventoryActivity.class);
    }

    @Test
    public void typedBarcodeFillsTheEightFieldsAndIsLogged() throws Exception {
        type(screen, R.id.txtInput, "10000001");
        click(screen, "OK");
        waitFor(() -> screen.findViewById(R.id.layoutInformation).getVisibility() == View.VISIBLE);

        String[] shown = new String[8];
        // The ids are in the order the values are joined below, so one assertion compares all
        // eight fields in place.
        int[] ids = {R.id.txtProductCode, R.id.txtCrop, R.id.txtLabel, R.id.txtVariety, R.id.txtPack, R.id.txtQty, R.id.txtTotalPallets, R.id.txtQtyBarcode};
        for (int i = 0; i < ids.length; i++) {
            shown[i] = text(screen, ids[i]);
        }
        assertEquals("APL-GAL-40 2026 Sunny Gala 40LB 78 2 48", String.join(" ", shown));
        // The trailing % in the LIKE pattern matches the time that follows "at" in the log text.
        assertEquals(1, rows("data_logs", "strLogTeks LIKE ?", "Checking Barcode : 10000001 at %"));
    }

    @Test
    public void unknownBarcodeShowsTheServerMessageAndHidesThePanes() throws Exception {
        type(screen, R.id.txtInput, "99999999");
        click(screen, "OK");
        waitFor(() -> screen.findViewById(R.id.txtMessage).getVisibility() == View.VISIBLE);

        assertEquals("Barcode # 99999999 not found!", text(screen, R.id.txtMessage));
        assertEquals(View.GONE, screen.findViewById(R.id.layoutInformation).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layoutInformationTotal).getVisibility());
    }

    @Test
    public void unreachableServerIsToldAndThePanesStayHidden() throws Exception {
        server.stop();
        type(screen, R.id.txtInput, "10000001");
        click(screen, "OK");
        // Both signs of the failed request, the toast and the hidden progress bar, are awaited
        // before the pane is checked.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        waitFor(() -> screen.findViewById(R.id.layoutProgressBar).getVisibility() == View.GONE);

        assertEquals(View.GONE, screen.findViewById(R.id.layoutInformation).getVisibility());
    }

    @Test
    public void emptyBarcodeIsRefusedOnScreen() {
        // There is no wait here: the test expects an empty input to be refused at once, before any
        // request.
        click(screen, "OK");

        assertEquals("Barcode # can't be empty!", text(screen, R.id.txtMessage));
        // Zero matching log rows show that the refusal comes before anything is logged.
        assertEquals(0, rows("data_logs", "strLogTeks LIKE ?", "Checking Barcode%"));
    }

    @Test
    public void cameraScanIsChecked() throws Exception {
        click(screen, "Scan barcode");
        cameraReads(screen, "10000003");
        // Waiting on the product code field shows that the camera result was checked, and the
        // input field then holds the barcode that was read.
        waitFor(() -> text(screen, R.id.txtProductCode).equals("APL-FUJ-40"));

        assertEquals("10000003", text(screen, R.id.txtInput));
    }

    @Test
    public void scannerBroadcastReachesOnlyTheScreenNamedLast() throws Exception {
        // scan calls only the receiver registered with this screen's base context and passes the
        // screen itself as Context, which BarcodeReceiver needs for its instanceof checks.
        scan(screen, "10000002");
        waitFor(() -> text(screen, R.id.txtQtyBarcode).equals("30"));
        assertEquals("10000002", text(screen, R.id.txtInput));

        main.findViewById(R.id.btnAddInventory).performClick();
        AddInventoryActivity add = open(main, AddInventoryActivity.class);
        // BarcodeReceiver forwards a scan only when its static ActivityName matches the Context's
        // screen type. With Add Inventory opened last, this broadcast should not reach the
        // checking screen.
        scan(screen, "10000001");
        scan(add, "20000002");

        assertEquals("10000002", text(screen, R.id.txtInput));
        waitFor(() -> rows("add_inventory", "strBarcode = ?", "20000002") == 1);
    }
}
