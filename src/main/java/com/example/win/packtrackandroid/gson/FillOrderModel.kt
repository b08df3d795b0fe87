/*
 * Immutable record of one fill-order line: order, product code, barcode, and quantity.
 */
package com.example.win.packtrackandroid.gson

data class FillOrderModel(val Order: String, val ProductCode: String, val Barcode: String, val Qty: Int)
