package com.melrelix.beaconset;

/**
 * The public setters v and p both write f, so the last call wins. v(int) stores e and then sets f
 * from it.
 */
public class b {
    private String a;
    private String b;
    private String c;
    private String d;
    private int e;
    private float f;
    private int g;
    private boolean h;

    private String i;
    private long j;


    public void o(boolean isConnect) {

    }

    public void w(String firmware) {

    }

    public String k() {
        return this.a;
    }

    public int j() {
        return this.e;
    }

    public String i() {
        return this.d;
    }

    public String h() {
        return this.c;
    }

    public String g() {
        return this.b;
    }

    public float e() {
        return this.f;
    }

    public boolean l() {
        return this.h;
    }

    public int d() {
        return this.g;
    }

    public long c() {
        return this.j;
    }

    public String f() {
        return this.i;
    }

    public void x(String macAddress) {
        this.a = macAddress;
    }
    public void v(int txPower) {
        this.e = txPower;
        p((float) a(txPower));

    }

    public void u(String major) {
        this.d = major;
    }

    public void t(String minor) {
        this.c = minor;
    }

    public void s(String name) {
        this.b = name;
    }

    public void r(String batteryLevel) {
        this.i = batteryLevel;
    }

    public void q(boolean isLocked) {
        this.h = isLocked;
    }

    public void p(float distance) {
        this.f = distance;
    }

    public void n(int rssi) {
        this.g = rssi;
    }

    public void m(long timestamp) {
        this.j = timestamp;
    }

    /**
     * 0 returns the sentinel -1.0. Otherwise ratio = value / -55. For example, -55 gives ratio
     * 1.0, so 0.89976 * 1 + 0.111 = 1.01076, which rounds to 1.01.
     */
    private double a(int rssi) {
        if (rssi == 0) {
            return -1.0;
        }
        double ratio = rssi * 1.0 / -55;
        double distance;
        // Values between -54 and -1 take the pow(ratio, 10) branch. For example, -11 gives 0.2^10
        // ≈ 1e-7, which rounds to 0.0.
        if (ratio < 1.0) {
            distance = Math.pow(ratio, 10.0);
        } else {
            distance = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
        }

        return b(distance);
    }

    /**
     * Round to the second after the decimal point
     *
     * @param value    target
     * @return  calculated value
     */
    private double b(double value) {
        // Rounding to hundredths, for example 1.01076 gives 1.01. The padding below adds zeros
        // only and does not change the parsed value.
        String result = (Math.round(value * 100) / 100.0) + "";
        int end = result.indexOf('.');
        if (end < 0) {
            end = result.length();
            result += ".";
        }
        while (result.length() <= end + 2) {
            result += "0";
        }
        return Double.parseDouble(result);
    }
}
