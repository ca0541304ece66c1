/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.lanlerel.bethesdaf2p;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lanlerel.bethesdaf2p.permission.C2D_MESSAGE";
    }
}
