package com.norrirex.ngin.push;

/**
 * Constant holding the push-messaging (C2D_MESSAGE) permission name string.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.braravel.tst.permission.C2D_MESSAGE";
    }
}
