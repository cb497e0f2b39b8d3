/*
 * Holds two permission names as string constants that code can reference instead of writing the
 * literals again.
 */
package us.elrotro.colormatch.android;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="us.elrotro.colormatch.android.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.example.mapdemo.permission.MAPS_RECEIVE";
    }
}
