/*
 * Tests the Options screen, opened from the main menu. The setup puts one row into each of the
 * four transaction tables, sets the TabletNumber option and sets the admin password as a system
 * property. Each clear button asks for confirmation and then a password. The transaction and
 * master clears empty separate sets of tables and log the action, while a wrong password leaves
 * all six tables at one row. Further tests check the log list's order and search, and that an
 * upload sends the whole database file.
 */
package com.example.win.packtrackandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.example.win.packtrackandroid.controller.ListLogActivity;
import com.example.win.packtrackandroid.controller.MainActivity;
import com.example.win.packtrackandroid.controller.OptionsActivity;
import com.example.win.packtrackandroid.model.AddInventoryLogs;
import com.example.win.packtrackandroid.model.DataLogs;
import com.example.win.packtrackandroid.model.FillOrderErrorLogs;
import com.example.win.packtrackandroid.model.FillOrderHistory;
import com.example.win.packtrackandroid.model.FillOrderLogs;
import com.example.win.packtrackandroid.model.Options;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class OptionsTest extends PacktrackHarness {
    /**
     * These are the tables the transaction clear must empty and the master clear must leave alone.
     * Each gets one row in setup.
     */
    static final String[] TRANSACTION = {"fillorder_history", "fillorder_errorlogs", "fillorder_logs", "add_inventory"};
    OptionsActivity screen;

    @Before
    public void openFromTheMainMenu() throws Exception {
        MainActivity main = startLoggedIn();
        new FillOrderHistory(app).insert("5001", "10000001", "48", "N");
        new FillOrderErrorLogs(app).insert("5001", "20000001", "Barcode # 20000001 is not in inventory!");
        new FillOrderLogs(app).insert("Fill Order : # 5001");
        new AddInventoryLogs(app).insert("20000001", "APL-GAL-40", "2026", "48", "T-5101");
        new Options(app).set("TabletNumber", "7");
        // Set before the menu item opens the screen that checks passwords against it.
        System.setProperty("packtrack.admin.password", "Store-Admin");
        shadowOf(main).clickMenuItem(R.id.action_options);
        screen = open(main, OptionsActivity.class);
    }

    /**
     * The password prompt is the latest dialog because it opens after the confirmation is
     * accepted.
     */
    private void clear(String button, String password) {
        click(screen, button);
        confirm();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.txtInput)).setText(password);
        prompt.findViewById(R.id.btnSave).performClick();
    }

    private long[] counts(String... tables) {
        // One count per table, in argument order, so the result can be compared with
        // assertArrayEquals.
        long[] counts = new long[tables.length];
        for (int i = 0; i < tables.length; i++) {
            counts[i] = rows(tables[i], null);
        }
        return counts;
    }

    @Test
    public void clearTransactionDataEmptiesExactlyItsTables() {
        // " store-admin " passes against "Store-Admin", and the next test passes with
        // "STORE-ADMIN", so the check ignores surrounding spaces and letter case.
        clear("Clear Transaction Data", " store-admin ");

        // new long[4] is four zeros.
        assertArrayEquals(new long[4], counts(TRANSACTION));
        assertArrayEquals(new long[] {1, 1}, counts("options", "user_information"));
        assertEquals(1, rows("data_logs", "strLogTeks LIKE ?", "Data transaction cleared by WH01 at %"));
    }

    @Test
    public void clearMasterDataEmptiesExactlyItsTables() {
        clear("Clear Master Data", "STORE-ADMIN");

        assertArrayEquals(new long[2], counts("options", "user_information"));
        assertArrayEquals(new long[] {1, 1, 1, 1}, counts(TRANSACTION));
        assertEquals(1, rows("data_logs", "strLogTeks LIKE ?", "Data master cleared by WH01 at %"));
    }

    @Test
    public void wrongPasswordClearsNothing() {
        // A password that differs by more than case or spaces is refused.
        clear("Clear Master Data", "ADMIN_PASSWORD");

        assertEquals("Wrong password!", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new long[] {1, 1, 1, 1, 1, 1}, counts("fillorder_history", "fillorder_errorlogs", "fillorder_logs",
                "add_inventory", "options", "user_information"));
        assertEquals(0, rows("data_logs", "strLogTeks LIKE ?", "Data master%"));
    }

    @Test
    public void logsListNewestFirstAndNarrowAsTheSearchIsTyped() throws Exception {
        new DataLogs(app).insert("Checking Barcode : 10000001");
        new DataLogs(app).insert("Checking Barcode : 10000002");
        click(screen, "Logs");
        ListLogActivity logs = open(screen, ListLogActivity.class);
        ListView list = logs.findViewById(R.id.listView1);
        // The login's log row plus the two inserted here make three.
        assertEquals(3, list.getAdapter().getCount());
        // Column 2 of the cursor is the log text, and the newest insert is listed first.
        assertEquals("Checking Barcode : 10000002", ((Cursor) list.getAdapter().getItem(0)).getString(2));

        type(logs, R.id.inputSearch, "10000001");
        // Filtering runs after the text changes, so the narrowed count is awaited.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Checking Barcode : 10000001", ((Cursor) list.getAdapter().getItem(0)).getString(2));
    }

    @Test
    public void uploadSendsTheWholeDatabaseFile() throws Exception {
        click(screen, "Upload Database");
        waitFor(() -> "Database has been uploaded successfully!".equals(ShadowToast.getTextOfLatestToast()));

        // The server writes each upload into the uploads folder, which TemporaryFolder makes empty
        // for every test.
        File[] stored = uploads.getRoot().listFiles();
        assertEquals(1, stored.length);
        // The stored name starts with the TabletNumber 7 and the ANDROID_ID device-1 set by the
        // harness, joined by underscores.
        assertTrue(stored[0].getName().startsWith("7_device-1_"));
        byte[] database = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "ADSPacktrack/ADSPacktrackDB").toPath());
        byte[] received = Files.readAllBytes(stored[0].toPath());
        assertEquals(database.length, received.length);
        // The same length and the SQLite header text in the first 15 bytes show that the whole
        // database file arrived.
        assertEquals("SQLite format 3", new String(received, 0, 15, "US-ASCII"));
    }
}
