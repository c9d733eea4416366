/*
 * Declares one constant naming the app's custom C2D_MESSAGE permission.
 */
package app.android.myhappy.com.myhappy;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.myhappy.permission.C2D_MESSAGE";
    }
}
