/*
 * Holds the permission name strings declared for this app package, as constants for other code to
 * use.
 */
package com.dratanor.foodchain;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dratanor.foodchain.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.dratanor.foodchain.permission.MAPS_RECEIVE";
    }
}
