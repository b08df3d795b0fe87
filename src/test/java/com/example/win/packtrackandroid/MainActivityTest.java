package com.example.win.packtrackandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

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
        for (int id : new int[] {R.id.btnCheckingInventory, R.id.btnAddInventory, R.id.btnFillOrder, R.id.btnPalletConsolidation}) {
            assertTrue(main.findViewById(id).isEnabled());
        }
    }
}
