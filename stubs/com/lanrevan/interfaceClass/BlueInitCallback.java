/*
 * Stand-in for the LanreVan payment SDK's init callback (com.lanrevan.interfaceClass.BlueInitCallback),
 * which no registry serves.
 */
package com.lanrevan.interfaceClass;

public interface BlueInitCallback {
    void initComplete(String result, String msg);
}
