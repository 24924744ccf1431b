/*
 * Robolectric tests for LocationHelper, driving the shadow LocationManager and recording every
 * callback as a "lat,lon" string in got. They check four things: which last-known fix getLocation
 * reports, that updates from both providers arrive between start and stop, that location counts as
 * enabled when either provider is on, and that permission failures and a stop before start produce
 * no exception.
 */
package com.lanratra.ibraceletplus.keepfit.location;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.ILocationManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shadows the LocationManager that the application context returns, which lets the tests set
     * fixes and provider states.
     */
    private final ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    private final List<String> got = new ArrayList<>();

    private LocationHelper helper(Context context) {
        LocationHelper helper = new LocationHelper(context);
        // Concatenating the doubles gives strings such as "39.9,116.4", which the assertions
        // compare against.
        helper.setOnLocationChangedListener((lat, lon) -> got.add(lat + "," + lon));
        return helper;
    }

    private static Location fix(String provider, double lat, double lon) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    @Test
    public void getLocationHandsOnTheLastNetworkFixOnly() {
        LocationHelper helper = helper(app);
        // With only a GPS last-known fix set, the first getLocation adds nothing to got.
        lm.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 1, 2));
        helper.getLocation();
        lm.setLastKnownLocation(NETWORK_PROVIDER, fix(NETWORK_PROVIDER, 39.9, 116.4));
        helper.getLocation();
        // With the listener null, the third getLocation must still not throw and must add nothing.
        helper.setOnLocationChangedListener(null);
        helper.getLocation();
        assertEquals(List.of("39.9,116.4"), got);
    }

    @Test
    public void updatesComeFromBothProvidersUntilStopped() {
        LocationHelper helper = helper(app);
        helper.startLocationUpdates();
        lm.simulateLocation(fix(NETWORK_PROVIDER, 39.9, 116.4));
        lm.simulateLocation(fix(GPS_PROVIDER, 39.8, 116.3));
        // Runs the callbacks queued on the main looper, so both fixes are delivered before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        helper.stopLocationUpdates();
        // Fixes after stopLocationUpdates must not reach the listener.
        lm.simulateLocation(fix(NETWORK_PROVIDER, 30, 110));
        lm.simulateLocation(fix(GPS_PROVIDER, 31, 111));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("39.9,116.4", "39.8,116.3"), got);
    }

    @Test
    public void locationIsEnabledWhenEitherProviderIsOn() {
        LocationHelper helper = helper(app);
        // NETWORK off with GPS on still counts as enabled; only both off gives false.
        lm.setProviderEnabled(NETWORK_PROVIDER, false);
        assertTrue(helper.isLocationEnabled());
        lm.setProviderEnabled(GPS_PROVIDER, false);
        assertFalse(helper.isLocationEnabled());
        lm.setProviderEnabled(NETWORK_PROVIDER, true);
        assertTrue(helper.isLocationEnabled());
    }

    @Test
    public void aMissingPermissionIsCaughtAndStopIsSafeBeforeStart() {
        // Android throws these; Robolectric's LocationManager does not.
        LocationManager denied = new LocationManager(app, new ILocationManager.Default()) {
            @Override
            public Location getLastKnownLocation(String provider) {
                throw new SecurityException();
            }

            @Override
            public void requestLocationUpdates(String provider, long t, float d, LocationListener l, Looper looper) {
                throw new SecurityException();
            }

            @Override
            public void removeUpdates(LocationListener l) {
                if (l == null) throw new IllegalArgumentException();
            }
        };
        // Every getSystemService call returns the denying manager, so the helper under test can
        // only use it.
        LocationHelper helper = helper(new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return denied;
            }
        });
        // Stop is called before any start, so the helper must not pass a null listener to
        // removeUpdates.
        helper.stopLocationUpdates();
        helper.getLocation();
        helper.startLocationUpdates();
        // None of the three calls may let an exception escape, and no location is delivered.
        assertEquals(0, got.size());
    }
}
