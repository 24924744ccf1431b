/*
 * Cleans incoming fixes in two stages: a fix implying more than 50 m/s from the last accepted
 * point is rejected and the previous accepted point is returned again; otherwise the fix is pulled
 * toward that point by the low-pass filter and the result becomes the new reference.
 */
package com.lanratra.ibraceletplus.keepfit.location;

import android.location.Location;
import android.util.Log;

public class LocationProcessor {
    private String TAG = getClass().getSimpleName();
    private LowPassFilter lowPassFilter;
    private KalmanLocationSmoother kalmanSmoother;
    private Location lastLocation;

    public LocationProcessor() {
        lowPassFilter = new LowPassFilter();
        kalmanSmoother = new KalmanLocationSmoother();
    }

    public Location processNewLocation(Location newLocation) {
        if (lastLocation != null) {
            float distance = lastLocation.distanceTo(newLocation);
            // Whole seconds, truncated: fixes under one second apart give 0 and skip the speed
            // check entirely.
            long timeDelta = (newLocation.getTime() - lastLocation.getTime()) / 1000;
            if (timeDelta > 0) {
                Log.d(TAG, "timeDelta: " + timeDelta);
                // For example, 120 m over 2 s gives 60 m/s, above the limit, so the fix is
                // rejected.
                double speed = distance / timeDelta; // 米每秒
                if (speed > 50.0) { // 超过180km/h
                    Log.d(TAG, String.format("speed: %f, location(%f,%f)", speed, lastLocation.getLatitude(), lastLocation.getLongitude()));
                    // 过滤掉此位置点
                    return lastLocation;
                }
            }
        }

        // 低通滤波器处理
        Location filteredLocation = LowPassFilter.apply(newLocation, lastLocation);

        // The filtered point, not the raw fix, becomes the reference for the next distance and
        // blend.
        this.lastLocation = filteredLocation;

        return filteredLocation;
    }
}
