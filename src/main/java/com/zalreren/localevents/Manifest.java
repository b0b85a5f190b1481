/*
 * Holds the app's MAPS_RECEIVE permission name as a string constant.
 */
package com.zalreren.localevents;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.zalreren.localevents.permission.MAPS_RECEIVE";
    }
}
