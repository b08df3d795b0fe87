/*
 * Posts a fill of pallet 10000002 for order 5002 through PacktrackRestAPI and checks the "1;OK"
 * reply, then checks that an inventory lookup of the same pallet is refused as taken by order
 * 5002.
 */
package com.example.win.packtrackandroid;

import static org.junit.Assert.assertEquals;

import com.example.win.packtrackandroid.controller.PacktrackRestAPI;

import org.junit.Test;

public class PacktrackRestAPITest extends PacktrackHarness {
    @Test
    public void postFillOrderReturnsTheServerReply() throws Exception {
        PacktrackRestAPI api = new PacktrackRestAPI();

        assertEquals("1;OK", api.postFillOrder("device-1", "WH01", "PT_MAIN", "5002", "10000002", "30").getString("Value"));
        assertEquals("0;Barcode # 10000002 has already been taken by order # 5002!",
                api.getInventoryInfo("WH01", "Example Produce Co", "10000002").getString("Value"));
    }
}
