package com.miraria.punch_native_plugin.model;

/**
 * A registered Wi-Fi; name is the encrypted "mac|name" value that WifiPunchSupport matches.
 */
public class WifiPunchResponse {
    /**
     * Held as received, still in encrypted form.
     */
    private String name;

    public String getName() {
        return name;
    }
}
