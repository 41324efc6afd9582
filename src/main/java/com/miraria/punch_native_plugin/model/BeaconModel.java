/*
 * Carries one beacon's identity, settings and last reading between components. A model can be
 * built from a scanned Beacon, sent through a Parcel, or turned into a string-keyed map. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, so both must
 * change together.
 */
package com.miraria.punch_native_plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrelix.beaconset.Beacon;

import java.util.HashMap;
import java.util.Map;

public class BeaconModel implements Parcelable {

    /**
     * Rebuilds a model from a parcel through the protected Parcel constructor.
     */
    public static final Creator<BeaconModel> CREATOR = new Creator<BeaconModel>() {
        @Override
        public BeaconModel createFromParcel(Parcel in) {
            return new BeaconModel(in);
        }

        @Override
        public BeaconModel[] newArray(int size) {
            return new BeaconModel[size];
        }
    };

    /**
     * Range of any model made with the no-argument constructor.
     */
    public static final float DEFAULT_RANGE = 20.0f;

    private String name_default;
    private String name;
    private String uuid;
    private String major;
    private float range = DEFAULT_RANGE;
    private String macAddress;
    /**
     * Stays -1 until setRealRange or a parcel sets it; the Beacon constructor does not touch it.
     */
    private float realRange = -1;
    private String minor;
    private int battery;
    private int rssi;

    public BeaconModel() {
    }

    protected BeaconModel(Parcel in) {
        name_default = in.readString();
        name = in.readString();
        uuid = in.readString();
        major = in.readString();
        range = in.readFloat();
        macAddress = in.readString();
        realRange = in.readFloat();
        minor = in.readString();
        battery= in.readInt();
        rssi = in.readInt();
    }

    public int getBattery() {
        return battery;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    public String getName() {
        return name;
    }

    public String getName_default() {
        return name_default;
    }

    /**
     * Joins name_default and minor with an underscore: "B1" and "7" give "B1_7". A null part
     * appears as the text null, as in "B1_null".
     */
    public String getPrimaryKey() {
        return getName_default() + "_" + getMinor();
    }

    public float getRange() {
        return range;
    }

    public float getRealRange() {
        return realRange;
    }

    public int getRssi() {
        return rssi;
    }

    public String getUuid() {
        return uuid;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName_default(String name_default) {
        this.name_default = name_default;
    }

    public void setRange(float range) {
        this.range = range;
    }

    public void setRealRange(float realRange) {
        this.realRange = realRange;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Each call builds a new HashMap. realRange goes out under the key distance and range under
     * range, battery and rssi are boxed, and macAddress is not included.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> objectHashMap = new HashMap<>();
        objectHashMap.put("defaultName", name_default);
        objectHashMap.put("uuid", uuid);
        objectHashMap.put("name", name);
        objectHashMap.put("major", major);
        objectHashMap.put("minor", minor);
        objectHashMap.put("distance", realRange);
        objectHashMap.put("range", range);
        objectHashMap.put("battery", battery);
        objectHashMap.put("rssi", rssi);

        return objectHashMap;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is name_default, name, uuid, major, range, macAddress, realRange, minor, battery,
        // rssi. The Parcel constructor must read the same order and types.
        dest.writeString(name_default);
        dest.writeString(name);
        dest.writeString(uuid);
        dest.writeString(major);
        dest.writeFloat(range);
        dest.writeString(macAddress);
        dest.writeFloat(realRange);
        dest.writeString(minor);
        dest.writeInt(battery);
        dest.writeInt(rssi);
    }

    /**
     * The beacon's distance is stored as range, while realRange keeps its -1 default. The beacon's
     * name goes to name_default, and name is set to an empty string.
     */
    public BeaconModel(Beacon beacon) {
        name = "";
        name_default = beacon.getName();
        major = beacon.getMajor();
        minor = beacon.getMinor();
        macAddress = beacon.getMacAddress();
        range = beacon.getDistance();
        uuid = beacon.getUuid();
        battery = beacon.getBattery();
        rssi = beacon.getRssi();
    }
}
