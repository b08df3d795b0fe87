/*
 * Covers the main screen's start-up and account flow. With no stored user it creates the database
 * file and the signatures folder on external storage and opens Login. A good login shows the
 * names, logs the login and enables four work buttons. A wrong password, a stopped server or
 * missing storage leave the Login screen open or settled. Logout removes the user after
 * confirmation. A connectivity broadcast with no active network shows the OFFLINE banner, and the
 * download button opens a view Intent and is hidden after ten seconds of looper time.
 */
package com.example.win.packtrackandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.example.win.packtrackandroid.controller.LoginActivity;
import com.example.win.packtrackandroid.controller.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

public class MainActivityTest extends PacktrackHarness {
    @Test
    public void startWithNoStoredUserCreatesTheDatabaseAndOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(new File(Environment.getExternalStorageDirectory(), "ADSPacktrack/ADSPacktrackDB").exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ADSPacktrack/Signatures").isDirectory());
        // open asserts that the last started activity is Login, so a start with no user asks for a
        // login.
        open(main, LoginActivity.class);
        // The work buttons stay disabled until a login succeeds.
        assertFalse(main.findViewById(R.id.btnFillOrder).isEnabled());
    }

    @Test
    public void loginShowsTheNamesAndEnablesTheWorkButtons() throws Exception {
        MainActivity main = startLoggedIn();

        assertEquals("Dana Smith", text(main, R.id.txtEmployeeName));
        assertEquals("Example Produce Co", text(main, R.id.txtCompanyName));
        assertEquals(1, rows("data_logs", "strLogTeks LIKE ?", "Login : WH01 - Dana Smith at %"));
        for (int id : new int[] {R.id.btnCheckingInventory, R.id.btnAddInventory, R.id.btnFillOrder, R.id.btnPalletConsolidation}) {
            assertTrue(main.findViewById(id).isEnabled());
        }
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // login types WH01 and the given password, then waits until Login finishes or shows a
        // message.
        LoginActivity login = login(main, "orchard");

        assertEquals("Wrong password!", text(login, R.id.txtMessage));
        assertFalse(login.isFinishing());
        // A refused password writes no user row.
        assertEquals(0, rows("user_information", null));
    }

    @Test
    public void unreachableServerIsShownOnTheLoginScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        server.stop();
        LoginActivity login = login(main, "secret");

        assertFalse(login.isFinishing());
        // Only the presence of some message is checked, not its text.
        assertTrue(text(login, R.id.txtMessage).length() > 0);
        assertEquals(View.GONE, login.findViewById(R.id.progressBarView).getVisibility());
    }

    @Test
    public void loginWithTheStorageGoneDoesNotCrash() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The storage is taken away, as an unmounted card is.
        assertTrue(Environment.getExternalStorageDirectory().renameTo(new File(uploads.getRoot(), "unmounted")));

        LoginActivity login = login(main, "secret");

        // The test passes only if handling the login reply without storage throws nothing and
        // hides the progress bar again.
        assertEquals(View.GONE, login.findViewById(R.id.progressBarView).getVisibility());
    }

    @Test
    public void logoutDeletesTheUserAndOpensLogin() throws Exception {
        MainActivity main = startLoggedIn();
        main.findViewById(R.id.btnLogout).performClick();
        // Logout asks for confirmation first.
        confirm();

        assertEquals(0, rows("user_information", null));
        assertEquals(1, rows("data_logs", "strLogTeks LIKE ?", "Logout : WH01 at %"));
        assertFalse(main.findViewById(R.id.btnCheckingInventory).isEnabled());
        open(main, LoginActivity.class);
    }

    @Test
    public void offlineBannerFollowsConnectivityAndDownloadButtonHidesAfterTenSeconds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the shadow ConnectivityManager report no connection, and the
        // broadcast below tells the screen that connectivity changed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered through the main looper, so the looper is idled before the
        // banner is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtOnline).getVisibility());
        assertEquals("OFFLINE", text(main, R.id.txtOnline));

        main.findViewById(R.id.btnDownload).performClick();
        // The click starts a view Intent rather than a screen, and only its action and https
        // scheme are checked.
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https", download.getData().getScheme());
        // idleFor moves the looper clock ahead ten seconds, which runs the delayed task that hides
        // the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, main.findViewById(R.id.btnDownload).getVisibility());
    }
}
