/*
 * Blends a new fix toward the previous one, moving only a fifth of the way, to damp jitter in
 * latitude and longitude.
 */
package com.lanratra.ibraceletplus.keepfit.location;

import android.location.Location;
import android.util.Log;

public class LowPassFilter {
    private static final float ALPHA = 0.2f; // 平滑因子
    private static final String TAG = "LowPassFilter";

    public static Location apply(Location newLocation, Location lastLocation) {
        // With no previous point, the input object itself is returned unchanged.
        if (lastLocation == null) {
            return newLocation;
        }

        Location filteredLocation = new Location(newLocation);
        // For example, last latitude 10 and new latitude 20 give 10 + 0.2 × 10 = 12.
        filteredLocation.setLatitude(lastLocation.getLatitude() + ALPHA * (newLocation.getLatitude() - lastLocation.getLatitude()));
        filteredLocation.setLongitude(lastLocation.getLongitude() + ALPHA * (newLocation.getLongitude() - lastLocation.getLongitude()));

         Log.d(TAG, String.format("current location(%f,%f) -> filter location(%f,%f)",
         newLocation.getLatitude(), newLocation.getLongitude(), filteredLocation.getLatitude(), filteredLocation.getLongitude()));

        return filteredLocation;
    }
}
