/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package taltanor.carriername;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.taltanor.smashtime.permission.C2D_MESSAGE";
    }
}
