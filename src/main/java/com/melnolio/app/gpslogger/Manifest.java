/*
 * Exposes one permission name as a string constant under a nested class.
 */
package com.melnolio.app.gpslogger;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.melnolio.app.gpslogger.permission.MAPS_RECEIVE";
    }
}
