/*
 * Exercises the Fill Order screen after the setup scans order O5001 and confirms it, which shows
 * 5001 in a locked order field. Barcodes that the server checks are kept in fillorder_history with
 * status N. Saving sends them: accepted lines turn to Y and show ON SERVER, while rejected ones
 * are deleted and written to fillorder_errorlogs. Other tests cover a refused barcode, a stopped
 * server, deleting a line, starting a new order, and unregistering the scanner receiver when the
 * screen is destroyed.
 */
package com.example.win.packtrackandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.example.win.packtrackandroid.controller.FillOrderActivity;
import com.example.win.packtrackandroid.controller.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FillOrderTest extends PacktrackHarness {
    FillOrderActivity screen;

    @Before
    public void openScreenAndConfirmOrder() throws Exception {
        MainActivity main = startLoggedIn();
        main.findViewById(R.id.btnFillOrder).performClick();
        screen = open(main, FillOrderActivity.class);
        scan(screen, "O5001");
        // Scanning the order raises a confirmation, and confirm clicks its positive button and
        // idles the looper.
        confirm();
    }

    private int listed() {
        return ((ListView) screen.findViewById(R.id.listFillOrder)).getAdapter().getCount();
    }

    /**
     * lines is the list length expected after this barcode, not a count of 1 per call. A second
     * call for the same barcode therefore passes 2.
     */
    private void addLine(String barcode, int lines) throws Exception {
        type(screen, R.id.txtBarcodeNo, barcode);
        click(screen, "OK");
        waitFor(() -> listed() == lines);
    }

    @Test
    public void scannedLinesAreStoredLocallyThenSaved() throws Exception {
        assertEquals("5001", text(screen, R.id.txtOrderNo));
        assertFalse(screen.findViewById(R.id.txtOrderNo).isEnabled());
        addLine("10000001", 1);
        click(screen, "Scan barcode");
        cameraReads(screen, "10000002");
        waitFor(() -> listed() == 2);
        // Status N marks a line stored on the device that has not been saved yet.
        assertEquals(1, rows("fillorder_history", "strOrderNo = ? AND strBarcode = ? AND intQty = 30 AND strStatus = ?", "5001", "10000002", "N"));

        screen.findViewById(R.id.btnSaveFillOrder).performClick();
        confirm();
        // Both lines turning to Y is the sign that the save reply was handled.
        waitFor(() -> rows("fillorder_history", "strStatus = ?", "Y") == 2);

        assertEquals(View.GONE, screen.findViewById(R.id.btnSaveFillOrder).getVisibility());
        ListView list = screen.findViewById(R.id.listFillOrder);
        // Column 3 of the adapter's cursor holds the status text shown for the row.
        assertEquals("ON SERVER", ((Cursor) list.getAdapter().getItem(0)).getString(3));
    }

    @Test
    public void linesTheServerRejectsAreDeletedAndErrorLogged() throws Exception {
        addLine("10000003", 1);
        // The same barcode added twice gives two local lines. On save only one is kept, and the
        // other is deleted and logged with the server's message.
        addLine("10000003", 2);

        screen.findViewById(R.id.btnSaveFillOrder).performClick();
        confirm();
        waitFor(() -> rows("fillorder_history", "strStatus = ?", "Y") == 1);

        // A null condition counts every row of the table.
        assertEquals(1, rows("fillorder_history", null));
        assertEquals(1, rows("fillorder_errorlogs", "strOrderNo = ? AND strBarcode = ? AND strLogTeks = ?", "5001", "10000003",
                "Barcode # 10000003 has already been taken by order # 5001!"));
    }

    @Test
    public void refusedBarcodeIsErrorLoggedAndNotStored() throws Exception {
        type(screen, R.id.txtBarcodeNo, "20000002");
        click(screen, "OK");
        waitFor(() -> screen.findViewById(R.id.txtMessage).getVisibility() == View.VISIBLE);

        assertEquals("Barcode # 20000002 is not in inventory!", text(screen, R.id.txtMessage));
        assertEquals(0, rows("fillorder_history", null));
        // A refused barcode leaves no history row but one error-log row.
        assertEquals(1, rows("fillorder_errorlogs", "strBarcode = ?", "20000002"));
    }

    @Test
    public void unreachableServerIsShownAndLinesStayLocal() throws Exception {
        addLine("10000001", 1);
        // The server stops after the first line is stored, so the second OK fails and the list
        // keeps a length of 1.
        server.stop();
        type(screen, R.id.txtBarcodeNo, "10000002");
        click(screen, "OK");
        waitFor(() -> screen.findViewById(R.id.txtMessage).getVisibility() == View.VISIBLE);
        assertEquals(1, listed());

        screen.findViewById(R.id.btnSaveFillOrder).performClick();
        confirm();
        waitFor(() -> screen.findViewById(R.id.layoutProgressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtMessage).getVisibility());
        // After the failed save the stored line keeps status N.
        assertEquals(1, rows("fillorder_history", "strStatus = ?", "N"));
    }

    private long scannerReceivers() {
        // Counts the application's registered receivers, from any screen, whose filter includes
        // BARCODE_ACTION.
        return shadowOf(app).getRegisteredReceivers().stream().filter(wrapper -> wrapper.intentFilter.hasAction("BARCODE_ACTION")).count();
    }

    @Test
    public void leavingTheScreenUnregistersItsScannerReceiver() {
        long before = scannerReceivers();
        // Builds a second Fill Order screen through its full setup and destroys it. The count
        // returning to its earlier value shows that the screen removed the receiver it added.
        Robolectric.buildActivity(FillOrderActivity.class).setup().destroy();

        assertEquals(before, scannerReceivers());
    }

    @Test
    public void localLineIsDeletedAndNewFillOrderResets() throws Exception {
        addLine("10000001", 1);
        ListView list = screen.findViewById(R.id.listFillOrder);
        // getView builds a fresh row view for item 0, and its delete button asks for confirmation.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnDeleteFOLine).performClick();
        confirm();
        assertEquals(0, listed());
        assertEquals(0, rows("fillorder_history", null));

        // A new fill order clears and unlocks the order field and hides the barcode input.
        screen.findViewById(R.id.btnNewFillOrder).performClick();
        assertEquals("", text(screen, R.id.txtOrderNo));
        assertTrue(screen.findViewById(R.id.txtOrderNo).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.layoutInputBarcode).getVisibility());
    }
}
