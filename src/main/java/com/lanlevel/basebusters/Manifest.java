/*
 * Exposes the package's C2D_MESSAGE permission string as a compile-time constant.
 */
package com.lanlevel.basebusters;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lanlevel.basebusters.permission.C2D_MESSAGE";
    }
}
