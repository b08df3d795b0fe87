package com.example.win.packtrackandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.example.win.packtrackandroid.controller.LoginActivity;
import com.example.win.packtrackandroid.controller.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class MainActivityTest extends PacktrackHarness {
    @Test
    public void startWithNoStoredUserCreatesTheDatabaseAndOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(new File(Environment.getExternalStorageDirectory(), "ADSPacktrack/ADSPacktrackDB").exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ADSPacktrack/Signatures").isDirectory());
        open(main, LoginActivity.class);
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
        LoginActivity login = open(main, LoginActivity.class);
        type(login, R.id.txtUsername, "WH01");
        type(login, R.id.txtPassword, "orchard");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> login.findViewById(R.id.txtMessage).getVisibility() == View.VISIBLE);

        assertEquals("Wrong password!", text(login, R.id.txtMessage));
        assertFalse(login.isFinishing());
        assertEquals(0, rows("user_information", null));
    }

    @Test
    public void logoutDeletesTheUserAndOpensLogin() throws Exception {
        MainActivity main = startLoggedIn();
        main.findViewById(R.id.btnLogout).performClick();
        confirm();

        assertEquals(0, rows("user_information", null));
        assertEquals(1, rows("data_logs", "strLogTeks LIKE ?", "Logout : WH01 at %"));
        assertFalse(main.findViewById(R.id.btnCheckingInventory).isEnabled());
        open(main, LoginActivity.class);
    }
}
