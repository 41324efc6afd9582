/*
 * Reports whether a location came from a mock provider, using Location.isFromMockProvider() and
 * answering false for null.
 */
package com.miraria.punch_native_plugin;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcManager;

/**
 * Detects locations that come from a mock provider.
 */
public class MockLocationDetector {

    private static MockLocationDetector instance;

    private final NfcManager nfcManager;

    /**
     * Creates the single instance on the first call with that context and returns the same one
     * afterwards, whatever context later callers pass.
     */
    public static MockLocationDetector getInstance(Context context) {
        if (instance == null) {
            instance = new MockLocationDetector(context);
        }
        return instance;
    }

    private MockLocationDetector(Context context) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is looked up through the application context, the other services through the given
        // context.
        nfcManager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);

        if (nfcManager != null) {
            nfcManager.getDefaultAdapter();
        }
    }

    public boolean isMockLocation(final Context context, final Location location) {
        if (location == null) {
            return false;
        }

        return location.isFromMockProvider();
    }
}
