/*
 * Holds one permission-name constant, the same string that the app package's Manifest class
 * declares.
 */
package com.heyzap.sdk;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.taltanor.smashtime.permission.C2D_MESSAGE";
    }
}
