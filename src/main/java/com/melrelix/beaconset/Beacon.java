/*
 * One beacon reading held as plain fields; BeaconManager.parseBeacon fills it from a scan, and
 * setRssi derives distance from signal strength by a two-range curve rounded to hundredths.
 */
package com.melrelix.beaconset;

/**
 * The public setters setRssi and setDistance both write distance, so the last call wins. setRssi
 * stores rssi and then sets distance from it.
 */
public class Beacon {
    private String uuid;
    private String major;
    private String minor;
    private String name;
    private int rssi;
    private float distance;
    private int battery;
    private boolean locked;

    /**
     * Device address, the key under which BeaconManager keeps each beacon.
     */
    private String macAddress;
    /**
     * Set by BeaconManager to SystemClock.elapsedRealtime at each result, and used for its
     * out-of-range check.
     */
    private long timestamp;


    public void setConnected(boolean isConnect) {

    }

    public void setFirmware(String firmware) {

    }

    public String getUuid() {
        return this.uuid;
    }

    public int getRssi() {
        return this.rssi;
    }

    public String getName() {
        return this.name;
    }

    public String getMinor() {
        return this.minor;
    }

    public String getMajor() {
        return this.major;
    }

    public float getDistance() {
        return this.distance;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public int getBattery() {
        return this.battery;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    public void setRssi(int rssi) {
        this.rssi = rssi;
        setDistance((float) calculateDistance(rssi));

    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    private double calculateDistance(int rssi) {
        // An rssi of 0 gives -1.0 without using the curve.
        if (rssi == 0) {
            return -1.0;
        }
        // Ratio of rssi to -55: -55 gives 1.0, weaker signals such as -70 give more than 1, and
        // stronger ones give less.
        double ratio = rssi * 1.0 / -55;
        double distance;
        if (ratio < 1.0) {
            // Below 1, the tenth power: e.g. rssi -40 gives ratio 0.727, distance about 0.041,
            // rounded to 0.04.
            distance = Math.pow(ratio, 10.0);
        } else {
            // At or above 1: e.g. rssi -55 gives 0.89976 + 0.111 = 1.01076, rounded to 1.01.
            distance = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
        }

        return roundToHundredths(distance);
    }

    /**
     * Round to the second after the decimal point
     *
     * @param value    target
     * @return  calculated value
     */
    private double roundToHundredths(double value) {
        // Rounds half up at hundredths, e.g. 1.01076 becomes 1.01 and the string "1.01".
        String result = (Math.round(value * 100) / 100.0) + "";
        int end = result.indexOf('.');
        if (end < 0) {
            end = result.length();
            result += ".";
        }
        // Pads to two decimals, "1.0" to "1.00"; parsing gives the same double, so the result
        // equals the rounded value.
        while (result.length() <= end + 2) {
            result += "0";
        }
        return Double.parseDouble(result);
    }
}
