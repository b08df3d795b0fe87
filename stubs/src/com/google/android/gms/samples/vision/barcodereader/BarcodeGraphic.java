/*
 * Stand-in for the camera barcode scanner library, which is not served: the overlay of one barcode
 * seen in the camera preview. The camera is a device, so nothing is drawn.
 */
package com.google.android.gms.samples.vision.barcodereader;

public class BarcodeGraphic {
}
