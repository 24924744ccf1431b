/*
 * Tests three location filters on hand-built fixes. The first is a moving average over the newest
 * five fixes. The second is a Kalman smoother that returns its first five inputs unchanged and
 * filters from the sixth on. The third is a processor that drops a fix implying more than 50 m/s
 * and otherwise moves one fifth of the way toward it. Each test builds its own filter, so no state
 * crosses tests.
 */
package com.lanratra.ibraceletplus.keepfit.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationSmootherTest {

    /**
     * Only latitude and longitude are set, so time and accuracy stay at their defaults unless a
     * test sets them.
     */
    private static Location fix(double lat, double lon) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    @Test
    public void averagesTheNewestFiveFixes() {
        LocationSmoother smoother = new LocationSmoother();
        Location out = null;
        for (int i = 1; i <= 6; i++) {
            out = smoother.smoothLocation(fix(i, 10 * i));
            // After three fixes the latitudes 1, 2 and 3 average to 2, so the window averages
            // whatever it holds before it is full.
            if (i == 3) assertEquals(2, out.getLatitude(), 1e-9);
        }
        // After six fixes the window holds fixes 2 to 6, so latitude is the mean of 2..6 = 4 and
        // longitude the mean of 20..60 = 40.
        assertEquals(4, out.getLatitude(), 1e-9);
        assertEquals(40, out.getLongitude(), 1e-9);
    }

    @Test
    public void kalmanPassesTheWarmUpAndThenSmoothsFromIt() {
        KalmanLocationSmoother smoother = new KalmanLocationSmoother();
        for (int i = 0; i < 5; i++) {
            Location warmUp = fix(39.9 + i * 1e-4, 116.4 + i * 1e-4);
            assertSame(warmUp, smoother.smoothLocation(warmUp));
        }
        Location sixth = fix(39.9005, 116.4005);
        sixth.setTime(1234L);
        sixth.setAccuracy(7);
        Location smoothed = smoother.smoothLocation(sixth);
        assertEquals(39.9005, smoothed.getLatitude(), 1e-3);
        assertEquals(116.4005, smoothed.getLongitude(), 1e-3);
        // Time and accuracy are expected to be carried over from the raw sixth fix.
        assertEquals(1234L, smoothed.getTime());
        assertEquals(7, smoothed.getAccuracy(), 0);

        Location jump = fix(39.95, 116.45);
        double lat = smoother.smoothLocation(jump).getLatitude();
        // A jump of about 0.05 degrees should move the smoothed latitude only slightly above the
        // previous track.
        assertTrue(lat > 39.9005 && lat < 39.91);
        // The raw input is kept as the last raw location, not the smoothed copy.
        assertSame(jump, smoother.getLastRawLocation());
    }

    @Test
    public void processorRejectsFixesFasterThan50MetresASecondAndMovesAFifthOfTheWay() {
        LocationProcessor processor = new LocationProcessor();
        Location first = fix(39.9000, 116.4);
        assertSame(first, processor.processNewLocation(first));
        Location tooFast = fix(39.9060, 116.4); // 667 m in 10 s
        tooFast.setTime(10000);
        // A rejected fix returns the last accepted one.
        assertSame(first, processor.processNewLocation(tooFast));
        Location next = fix(39.9030, 116.4); // 333 m in 20 s
        next.setTime(20000);
        // The next fix is 333 m in 20 s, about 16.7 m/s, so it is accepted: 39.9000 + (39.9030 -
        // 39.9000) / 5 = 39.9006.
        assertEquals(39.9006, processor.processNewLocation(next).getLatitude(), 1e-9);
    }
}
