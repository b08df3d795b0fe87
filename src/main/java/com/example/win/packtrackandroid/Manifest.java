/*
 * Names the permission that senders of barcode broadcasts must hold to reach the inventory
 * screens.
 */
package com.example.win.packtrackandroid;

public final class Manifest {
    public static final class permission {
        public static final String BCR="android.permission.BCR";
    }
}
