/*
 * Collects location fixes from the GPS and network providers and passes selected ones on as local
 * broadcasts. startLocationUpdates registers one shared listener, and each fix is checked for a
 * mock source. The first real fix after a start is sent at once. Later real fixes go through
 * pickBestLocation, which keeps the most accurate of up to three and releases it only within 50
 * metres. lastLocation, bestLocation and fixCount carry this state between callbacks, and
 * stopLocationUpdates resets them.
 */
package com.miraria.punch_native_plugin;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.LogUtil;
import app.core.MockSettingsChecker;

public class GpsPunchSupport {

    /**
     * The two permissions isGpsAvailable requires together.
     */
    public static final String[] LOCATION_PERMISSIONS = {
            ACCESS_COARSE_LOCATION,
            ACCESS_FINE_LOCATION,
    };
    private final Context context;

    private final LocationManager locationManager;
    /**
     * Last fix sent as a broadcast; null makes the next real fix count as first.
     */
    private Location lastLocation;
    /**
     * Fixes in the current batch; a third fix resets it to 0, so between callbacks it is 0, 1 or
     * 2.
     */
    private int fixCount;
    /**
     * Most accurate candidate of the current batch, or null once it has been released.
     */
    private Location bestLocation;
    private AlertDialog gpsDialog;
    private AlertDialog locationDialog;

    public GpsPunchSupport(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns a fix to send, or null to wait; a null argument returns null without counting.
     * Example: fixes at 0 s (30 m), 1 s (20 m) and 2 s (40 m) give null, then null, then the 20 m
     * fix when the third closes the batch.
     */
    private Location pickBestLocation(Location freshLocation) {
        if (freshLocation == null) {
            return null;
        }

        fixCount++;

        // keep it if it's better than current best
        if (bestLocation == null) {
            bestLocation = freshLocation;
        } else {
            if (freshLocation.hasAccuracy()) {
                // On a tie in accuracy the newer fix wins, and any fix with accuracy beats a best
                // without it.
                if (!bestLocation.hasAccuracy() || bestLocation.getAccuracy() >= freshLocation.getAccuracy()) {
                    bestLocation = freshLocation;
                }
            }
        }

        Location retLocation = null;
        if (fixCount >= 3) {
            retLocation = bestLocation;
            bestLocation = null;
            fixCount = 0;
        } else {
            // hand out the best fix only once it is at least 10 seconds older than the fresh one
            long acceptableAge = freshLocation.getTime() - 10000;
            // Fires only when a kept best is at least 10 s older than a fresh fix that did not
            // replace it. Example: a best of 10 m at 0 s and a fresh 60 m fix at 12 s give 12000 -
            // 10000 = 2000 >= 0, so the 10 m fix goes out. fixCount stays 2, so the next fix
            // becomes best and closes the batch at once.
            if (bestLocation != null && bestLocation.getTime() <= acceptableAge) {
                retLocation = bestLocation;
                bestLocation = null;
            } else {
                return null;
            }
        }

        // The released fix has already left the batch, so one without accuracy or worse than 50 m
        // is dropped, not retried.
        if (retLocation != null && retLocation.hasAccuracy() && retLocation.getAccuracy() <= 50.0f) {
            return retLocation;
        } else {
            if (retLocation != null) {
                LogUtil.log("GPSPunchSupport", "Accuracy is small, ignore it " + retLocation.toString());
            } else {
                LogUtil.log("GPSPunchSupport", "Accuracy is small or null location, ignore it");
            }

            return null;
        }
    }

    /**
     * Sends ACTION_SHOW_MOCK_SETTING when the fix is flagged mock or
     * MockSettingsChecker.isMockSettingsOn() is true. Otherwise a non-null fix goes out as extra
     * BUNDLE_EXT_LOCATION with ACTION_UPDATE_NEW_LOCATION, and a null one sends nothing.
     */
    private void handleFirstLocation(boolean isMockLocation, Location location) {
        if (isMockLocation || MockSettingsChecker.isMockSettingsOn()) {
            final Intent intent = new Intent("ACTION_SHOW_MOCK_SETTING");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else if (location != null) {
            final Intent intent = new Intent("ACTION_UPDATE_NEW_LOCATION");
            intent.putExtra("BUNDLE_EXT_LOCATION", location);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Same broadcasts as handleFirstLocation, used after the first fix and for mock fixes.
     */
    private void handleLocation(boolean isMockLocation, Location location) {
        if (isMockLocation || MockSettingsChecker.isMockSettingsOn()) {
            final Intent intent = new Intent("ACTION_SHOW_MOCK_SETTING");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else if (location != null) {
            final Intent intent = new Intent("ACTION_UPDATE_NEW_LOCATION");
            intent.putExtra("BUNDLE_EXT_LOCATION", location);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public void release() {
        if (gpsDialog != null && gpsDialog.isShowing()) {
            gpsDialog.dismiss();
        }
        if(locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
    }

    /**
     * Needs both permissions and an enabled GPS provider; an enabled network provider alone gives
     * false.
     */
    public boolean isGpsAvailable() {
        return ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void startLocationUpdates() {
        try {
            boolean gpsEnabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

            boolean networkEnabled = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);

            // Either permission is enough to register, with a minimum interval of 1000 ms and a
            // minimum distance of 1 m. If GPS is enabled without permission, the method returns
            // before reaching the network provider. Exceptions are printed, not rethrown.
            if (gpsEnabled || networkEnabled) {
                if (gpsEnabled) {
                    if (ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        locationManager.requestLocationUpdates(
                                android.location.LocationManager.GPS_PROVIDER,
                                1000, 1, locationListener);
                    } else {
                        return;
                    }
                }
                if (networkEnabled) {
                    if (ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        locationManager.requestLocationUpdates(
                                android.location.LocationManager.NETWORK_PROVIDER,
                                1000, 1, locationListener);
                    } else {
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clearing lastLocation makes the next fix after a restart count as first again and skip
     * pickBestLocation; the batch in progress is dropped, so a restart starts a new one.
     */
    public void stopLocationUpdates() {
        if (locationManager != null) {
            lastLocation = null;
            bestLocation = null;
            fixCount = 0;
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * One instance serves both providers, so GPS and network fixes share one batch.
     */
    private final LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtil.log("GPSPunchSupport", "status change: " + provider + " - " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            // Mock fixes skip batching, leave lastLocation unchanged and always send the
            // mock-setting broadcast.
            final boolean isMockLocation = MockLocationDetector.getInstance(context).isMockLocation(context, location);
            if (!isMockLocation) {
                // The local bestLocation shadows the field. The first real fix bypasses
                // pickBestLocation, so it is not counted and not held to the 50 m limit.
                final Location bestLocation = lastLocation == null ? location : pickBestLocation(location);
                LogUtil.log("LocationManager", "onLocationChanged--bestLocation--------------------------: " + bestLocation);
                if (bestLocation == null)
                    return;
                if (lastLocation == null) {
                    LogUtil.log("LocationManager", "onLocationChanged: onHandleFirstLocation:  " + location);
                    handleFirstLocation(isMockLocation, bestLocation);
                } else {
                    handleLocation(isMockLocation, bestLocation);
                }
                // Set only after a broadcast, because a null from pickBestLocation returns
                // earlier.
                lastLocation = bestLocation;
            }else{
                handleLocation(isMockLocation, location);
            }
        }
    };
}
