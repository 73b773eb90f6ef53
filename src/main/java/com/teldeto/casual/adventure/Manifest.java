/*
 * Holds the full name of the app's C2D_MESSAGE permission.
 */
package com.teldeto.casual.adventure;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.teldeto.casual.adventure.permission.C2D_MESSAGE";
    }
}
