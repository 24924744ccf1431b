/*
 * Returns a moving average of the latitude and longitude of the most recent five fixes, keeping
 * the other fields of the newest fix.
 */
package com.lanratra.ibraceletplus.keepfit.location;

import android.location.Location;

import java.util.LinkedList;

public class LocationSmoother {
    private static final int WINDOW_SIZE = 5;
    private LinkedList<Location> locationWindow = new LinkedList<>();

    public Location smoothLocation(Location newLocation) {
        locationWindow.addLast(newLocation);
        // The window never holds more than five fixes; the first few calls average fewer, so the
        // first call returns the fix's own coordinates.
        if (locationWindow.size() > WINDOW_SIZE) {
            locationWindow.removeFirst();
        }

        double latSum = 0;
        double lonSum = 0;

        for (Location loc : locationWindow) {
            latSum += loc.getLatitude();
            lonSum += loc.getLongitude();
        }

        Location smoothedLocation = new Location(newLocation);
        // For example, latitudes 1, 2 and 3 after three calls average to 2.
        smoothedLocation.setLatitude(latSum / locationWindow.size());
        smoothedLocation.setLongitude(lonSum / locationWindow.size());

        return smoothedLocation;
    }
}
