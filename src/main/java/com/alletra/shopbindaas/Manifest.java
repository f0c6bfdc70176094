/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.alletra.shopbindaas;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.alletra.shopbindaas.permission.C2D_MESSAGE";
    }
}
