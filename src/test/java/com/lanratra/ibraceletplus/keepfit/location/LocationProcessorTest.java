package com.lanratra.ibraceletplus.keepfit.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationProcessorTest {

    private static Location fix(double lat, long time) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(116.4);
        location.setTime(time);
        return location;
    }

    @Test
    public void rejectsFixesFasterThan50MetresASecondAndMovesAFifthOfTheWay() {
        LocationProcessor processor = new LocationProcessor();
        Location first = fix(39.9000, 0);
        assertSame(first, processor.processNewLocation(first));
        // 667 m in 10 s
        assertSame(first, processor.processNewLocation(fix(39.9060, 10000)));
        // 333 m in 20 s
        assertEquals(39.9006, processor.processNewLocation(fix(39.9030, 20000)).getLatitude(), 1e-9);
    }
}
