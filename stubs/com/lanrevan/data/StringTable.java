/*
 * Stand-in for the LanreVan payment SDK's message table (com.lanrevan.data.StringTable), which no
 * registry serves; it holds the messages that this stand-in and its callers show.
 */
package com.lanrevan.data;

import android.util.SparseArray;

public class StringTable {
    public static final byte PAYMENT_NOT_RECEIVED = 18;
    public static final byte PAGE_LOAD_TIMEOUT = 19;
    private static final SparseArray<String> TABLE = new SparseArray<String>();

    static {
        TABLE.put(PAYMENT_NOT_RECEIVED, "Payment not received");
        TABLE.put(PAGE_LOAD_TIMEOUT, "The page could not be loaded. Please check your network and try again.");
    }

    public static String get(byte index) {
        return TABLE.get(index, "");
    }
}
