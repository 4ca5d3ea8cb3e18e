package com.obvolix.lib.cordova.geolocation;

import android.location.Location;
import android.location.LocationListener;

/**
 * Listens to one location provider and hands each fix, with the provider's name, to the tracker.
 */
public class VoxLocationListener implements LocationListener {
    private final VoxLocationTracker tracker;
    private final String provider;

    public VoxLocationListener(VoxLocationTracker tracker, String provider) {
        this.tracker = tracker;
        this.provider = provider;
    }

    @Override
    public void onLocationChanged(Location location) {
        tracker.onLocationUpdate(provider, location);
    }
}
