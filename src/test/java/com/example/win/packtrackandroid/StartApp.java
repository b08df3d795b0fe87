/*
 * Launches MainActivity under Robolectric and prints its visible texts, then builds and prints the
 * one screen it started, if there is one. Printing walks the view tree depth-first from the decor
 * view, skipping hidden branches.
 */
package com.example.win.packtrackandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.win.packtrackandroid.controller.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host here: MainActivity launched under Robolectric, then the screen it
 * opens, each printed as the texts it shows. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws ClassNotFoundException {
        // A device always has an ANDROID_ID; the host has none until it is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // setup() runs the lifecycle through resume and makes the window visible, so any screen
        // that MainActivity starts on launch has been recorded by then.
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(screen);
        // This is null when MainActivity started nothing; only the first started intent is
        // followed.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        if (opened != null) {
            // The class named by the intent's component is loaded and built with that same intent,
            // so its extras reach the new screen; a class that is not an Activity fails in
            // asSubclass.
            show(Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened)
                    .setup().get());
        }
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is invisible or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() == 0 && text.getHint() == null) {
                return;
            }
            // Buttons and edit fields are TextViews too and print under their own class names; an
            // empty one shows its hint in brackets.
            System.out.println("  " + view.getClass().getSimpleName() + (view.isEnabled() ? "" : " (disabled)") + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
