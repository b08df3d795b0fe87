/*
 * Stand-in for the camera barcode scanner library, which is not served: the fragment that shows the
 * camera preview and hands each barcode it reads to its BarcodeRetriever. The camera is a device, so
 * this fragment shows a plain dark area in place of the preview and keeps the settings it is given;
 * a read reaches the screen through the retriever's onRetrieved.
 */
package com.google.android.gms.samples.vision.barcodereader;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import xyz.belvi.mobilevisionbarcodescanner.BarcodeRetriever;

public class BarcodeCapture extends Fragment {
    BarcodeRetriever retriever;
    boolean autoFocus;
    boolean showFlash;
    int barcodeFormat;
    int cameraFacing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View preview = new View(getActivity());
        preview.setBackgroundColor(Color.DKGRAY);
        return preview;
    }

    public void setRetrieval(BarcodeRetriever retriever) {
        this.retriever = retriever;
    }

    public BarcodeCapture shouldAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        return this;
    }

    public BarcodeCapture setBarcodeFormat(int barcodeFormat) {
        this.barcodeFormat = barcodeFormat;
        return this;
    }

    public BarcodeCapture setCameraFacing(int cameraFacing) {
        this.cameraFacing = cameraFacing;
        return this;
    }

    public BarcodeCapture setShowFlash(boolean showFlash) {
        this.showFlash = showFlash;
        return this;
    }

    /** Restarts the camera with the current settings; there is no camera here. */
    public void refresh(boolean restart) {
    }
}
