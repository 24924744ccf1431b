/*
 * Wraps the system location service to feed one callback with bare latitude and longitude. A
 * one-off read reports the network provider's cached fix, while start registers separate network
 * and GPS listeners that both forward to the same callback, and stop removes whichever listeners
 * exist. The callback is checked on every fix, so fixes arriving while none is set are dropped. A
 * missing location permission surfaces as a SecurityException that is printed and swallowed,
 * leaving the caller with no callback at all.
 */
package com.lanratra.ibraceletplus.keepfit.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationHelper {

    private Context context;
    private LocationManager locationManager;
    private LocationListener locationListenerGps;
    private LocationListener locationListenerNetWork;
    private OnLocationChangedListener onLocationChangedListener;


    /**
     * Both providers report through this one method, so the receiver cannot tell a GPS fix from a
     * network fix.
     */
    public interface OnLocationChangedListener {
        void onLocationChanged(double latitude, double longitude);
    }

    public LocationHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * A replacement applies to the next fix; setting null stops delivery but leaves the system
     * updates running.
     */
    public void setOnLocationChangedListener(OnLocationChangedListener listener) {
        this.onLocationChangedListener = listener;
    }

    /**
     * Runs synchronously and calls back at most once, only if the network provider has a cached
     * fix; that fix may be old.
     */
    public void getLocation() {
        try {
            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (lastKnownLocation != null) {
                double latitude = lastKnownLocation.getLatitude();
                double longitude = lastKnownLocation.getLongitude();
                System.out.println("LocationHelper getLocation Latitude: " + latitude + ", Longitude: " + longitude);
                if (onLocationChangedListener != null) {
                    onLocationChangedListener.onLocationChanged(latitude, longitude);
                }
            }
        } catch (SecurityException e) {
            // Without permission the call ends here and no callback is made.
            e.printStackTrace();
        }
    }

    /**
     * Each provider is registered in its own try block, so a SecurityException for the network
     * provider still lets GPS be tried. Stop before calling this again, since each call replaces
     * the stored listeners and stop removes only the stored ones.
     */
    public void startLocationUpdates() {
        try {
            locationListenerNetWork = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Checking the callback on each fix rather than at registration means fixes
                    // are dropped while none is set.
                    if (location != null && onLocationChangedListener != null) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        System.out.println("LocationHelper network onLocationChanged Latitude: " + latitude + ", Longitude: " + longitude);
                        onLocationChangedListener.onLocationChanged(latitude, longitude);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    // 状态更改回调，可以处理provider状态变化
                }

                @Override
                public void onProviderEnabled(String provider) {
                    // provider启用回调，可以进行处理
                }

                @Override
                public void onProviderDisabled(String provider) {
                    // provider禁用回调，可以进行处理
                }
            };
            // Updates come at most every 1000 ms and after 10 m of movement, and are delivered on
            // the main thread. A provider the device lacks is skipped, as asking for it throws.
            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, locationListenerNetWork, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            System.out.println("LocationHelper SecurityException: " + e.getMessage());
        }
        try {
            locationListenerGps = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null && onLocationChangedListener != null) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        System.out.println("LocationHelper gps onLocationChanged Latitude: " + latitude + ", Longitude: " + longitude);
                        onLocationChangedListener.onLocationChanged(latitude, longitude);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    // 状态更改回调，可以处理provider状态变化
                }

                @Override
                public void onProviderEnabled(String provider) {
                    // provider启用回调，可以进行处理
                }

                @Override
                public void onProviderDisabled(String provider) {
                    // provider禁用回调，可以进行处理
                }
            };
            // GPS uses the same 1000 ms and 10 m limits as the network provider.
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, locationListenerGps, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            System.out.println("LocationHelper SecurityException: " + e.getMessage());
        }

    }

    /**
     * A listener that was never created is skipped, so this does nothing if start was never
     * called.
     */
    public void stopLocationUpdates() {
        if (locationManager != null && locationListenerNetWork != null) {
            System.out.println("LocationHelper stopLocationUpdates network");
            locationManager.removeUpdates(locationListenerNetWork);
        }
        if (locationManager != null && locationListenerGps != null) {
            System.out.println("LocationHelper stopLocationUpdates gps");
            locationManager.removeUpdates(locationListenerGps);
        }
    }

    /**
     * True when either provider is switched on in settings; this says nothing about whether the
     * app holds location permission.
     */
    public  boolean isLocationEnabled (){
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

}
