/*
 * Checks ScanBarcodeGoogleActivity by calling its onRetrieved callback directly instead of reading
 * from a camera. A read of accepted length finishes the screen with the value in the "barcode"
 * extra and starts a sound. Reads of other lengths leave the screen open, and the flash button
 * flips its tag between "on" and "off".
 */
package com.example.win.packtrackandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.example.win.packtrackandroid.controller.ScanBarcodeGoogleActivity;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ScanBarcodeTest extends PacktrackHarness {
    /**
     * Only displayValue is set on the Barcode; idling the main looper afterwards runs whatever the
     * callback posted to the main thread before the caller asserts.
     */
    private static ScanBarcodeGoogleActivity reads(ScanBarcodeGoogleActivity scanner, String value) {
        Barcode read = new Barcode();
        read.displayValue = value;
        scanner.onRetrieved(read);
        shadowOf(Looper.getMainLooper()).idle();
        return scanner;
    }

    @Test
    public void acceptedLengthIsReturnedWithTheSound() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener must be in place before the activity is built, so that the player made on
        // the read is caught; players.get(0) is the first player created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<ScanBarcodeGoogleActivity> controller = Robolectric.buildActivity(ScanBarcodeGoogleActivity.class).setup();
        // "O5001" is five characters long.
        ScanBarcodeGoogleActivity scanner = reads(controller.get(), "O5001");

        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("O5001", shadowOf(scanner).getResultIntent().getStringExtra("barcode"));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The screen goes while the sound plays; the player is let go once the sound ends.
        controller.destroy();
        // Idling for a second advances the paused main looper's clock so the sound's completion
        // and release can run; END is the state of a released player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void refusedLengthsAreIgnored() {
        ScanBarcodeGoogleActivity scanner = Robolectric.setupActivity(ScanBarcodeGoogleActivity.class);
        // Lengths 3, 9, 11 and 13 are fed one after another to the same screen, and none of them
        // may finish it.
        for (String value : new String[] {"123", "123456789", "12345678901", "1234567890123"}) {
            reads(scanner, value);
        }

        assertFalse(scanner.isFinishing());
    }

    @Test
    public void flashButtonToggles() {
        // The feature is declared before the screen is set up, so it is present when the screen
        // starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ScanBarcodeGoogleActivity scanner = Robolectric.setupActivity(ScanBarcodeGoogleActivity.class);

        scanner.findViewById(R.id.btnFlash).performClick();
        assertEquals("on", scanner.findViewById(R.id.btnFlash).getTag());
        scanner.findViewById(R.id.btnFlash).performClick();
        assertEquals("off", scanner.findViewById(R.id.btnFlash).getTag());
    }
}
