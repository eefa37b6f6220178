/*
 * Declares the package-specific C2D_MESSAGE permission name as a constant string.
 */
package com.beltanor.sport.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.beltanor.sport.android.permission.C2D_MESSAGE";
    }
}
