/*
 * Validates a latitude and longitude pair before the map uses it.
 */
package com.quarero.newRetail.utils;

/** Checks on map coordinates. */
public class AMapUtil {
    /** A real position: within range, and not the 0,0 a car without a fix reports. */
    public static boolean checkLocation(double lat, double lon) {
        // E.g. 31.8, 117.2 passes; 91, 0 and 0, 0 fail; 0, 10 passes.
        return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 && !(lat == 0 && lon == 0);
    }
}
