/*
 * Holds permission name constants as strings, grouped in a nested class for lookup.
 */
package com.dorteto.velocity;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dorteto.velocity.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.dorteto.velocity.permission.MAPS_RECEIVE";
    }
}
