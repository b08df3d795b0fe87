package com.example.win.packtrackandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.example.win.packtrackandroid.controller.LoginActivity;
import com.example.win.packtrackandroid.controller.MainActivity;
import com.example.win.packtrackandroid.controller.ScanBarcodeGoogleActivity;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import packtrackserver.PacktrackServer;

/**
 * Runs the app under Robolectric against the REST server stand-in of stubs/server, started on a
 * free port of this machine for each test, and drives its screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PacktrackHarness {
    @Rule
    public TemporaryFolder uploads = new TemporaryFolder();
    protected PacktrackServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = PacktrackServer.start(0, Paths.get("stubs/server/packtrack-data.txt"), uploads.getRoot().toPath());
        String host = "http://127.0.0.1:" + server.port();
        System.setProperty("packtrack.api.url", host + "/Packtrack-RestApi/Handler1.ashx");
        System.setProperty("packtrack.upload.url", host + "/zInterface/adsfp_uploaddatabase.aspx");
        app = RuntimeEnvironment.getApplication();
        // What a device has and the host lacks: an ANDROID_ID and the media of the raw resources.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.ti_na),
                new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as replies come back from other threads. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the screen that the last startActivity of the given one asked for. */
    protected static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        // The host answers getCurrentFocus() only with what it is told; on a device it is the
        // field that the layout gives focus.
        shadowOf(opened).setCurrentFocus(opened.getWindow().getDecorView().findFocus());
        return opened;
    }

    /** Hands the result of a screen opened for a result back to the one that opened it. */
    protected static void returnResult(Activity from, Activity opened) {
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(),
                shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /** Logs in as WH01 on the Login screen that the main screen opened, and waits for the reply. */
    protected static LoginActivity login(MainActivity main, String password) throws InterruptedException {
        LoginActivity login = open(main, LoginActivity.class);
        type(login, R.id.txtUsername, "WH01");
        type(login, R.id.txtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> login.isFinishing() || login.findViewById(R.id.txtMessage).getVisibility() == View.VISIBLE);
        return login;
    }

    /** MainActivity as the launcher starts it, after a login through the Login screen it opens. */
    protected MainActivity startLoggedIn() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        returnResult(main, login(main, "secret"));
        return main;
    }

    /** Answers yes to the confirmation on screen. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rows of a table of the app's database that match the condition. */
    protected static long rows(String table, String where, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(Environment.getExternalStorageDirectory(),
                DBInfo.INSTANCE.getDBPath() + DBInfo.INSTANCE.getDBFILE()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, table, where, args);
        } finally {
            db.close();
        }
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks the view that shows the given text or content description. */
    protected static void click(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, label,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(label, found.get(0).performClick());
    }

    /**
     * The device scanner's broadcast, delivered as a device does: to the receiver that the screen
     * registered, with the screen as Context (the host would hand it the screen's base context).
     */
    protected static void scan(Activity screen, String barcode) {
        Intent intent = new Intent("BARCODE_ACTION").putExtra("barcode", barcode);
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction("BARCODE_ACTION") && wrapper.context == screen.getBaseContext()) {
                wrapper.broadcastReceiver.onReceive(screen, intent);
            }
        }
    }

    /** The camera screen that the given one opened reads the barcode, and its result goes back. */
    protected static void cameraReads(Activity from, String barcode) {
        ScanBarcodeGoogleActivity scanner = open(from, ScanBarcodeGoogleActivity.class);
        Barcode read = new Barcode();
        read.displayValue = barcode;
        scanner.onRetrieved(read);
        shadowOf(Looper.getMainLooper()).idle();
        returnResult(from, scanner);
    }
}
