/*
 * Describes one named location: a LatLng point with an integer range, a marker id, a previous
 * point, a type string, two flags and a double rangeCurrent. A model travels through Parcels and
 * can be copied. ListGPSModel filters and removes entries by the isChangeLocation and isChecked
 * flags.
 */
package com.miraria.punch_native_plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class GPSModel implements  Parcelable {

    public static final Parcelable.Creator<GPSModel> CREATOR = new Parcelable.Creator<GPSModel>() {

        @Override
        public GPSModel createFromParcel(Parcel source) {
            return new GPSModel(source);
        }

        @Override
        public GPSModel[] newArray(int size) {
            return new GPSModel[size];
        }
    };
    public static final String TYPE_CIRCLE = "circle";

    private String name;
    private LatLng latlgn;
    private String idMarker;
    private int range;
    private String type;
    private LatLng oldLatLgn;
    private boolean isChangeLocation;
    /**
     * Public so list code can read and set it directly; ListGPSModel.updateListAfterRemove treats
     * checked models as candidates for removal.
     */
    public boolean isChecked;
    private double rangeCurrent;

    public GPSModel() {
    }

    protected GPSModel(Parcel in) {
        this.isChangeLocation = in.readByte() != 0;
        this.idMarker = in.readString();
        // LatLng is written with writeValue, so it is read back with readValue and LatLng's class
        // loader; a null point round-trips as null.
        this.latlgn = (LatLng) in.readValue(LatLng.class.getClassLoader());
        this.oldLatLgn = (LatLng) in.readValue(LatLng.class.getClassLoader());
        this.range = in.readInt();
        this.name = in.readString();
        this.isChecked = in.readByte() != 0;
        this.rangeCurrent = in.readDouble();
    }

    /**
     * The copy holds the same LatLng objects as this model. GPSModel does not override equals, so
     * a copy never equals its source in lookups such as ListGPSModel.updateListAfterRemove or
     * remove.
     */
    public GPSModel copy() {
        GPSModel gpsModel = new GPSModel();
        gpsModel.setChangeLocation(isChangeLocation);
        gpsModel.setIdMarker(idMarker);
        gpsModel.setLatlgn(latlgn);
        gpsModel.setOldLatLgn(oldLatLgn);
        gpsModel.setRange(range);
        gpsModel.setName(name);
        gpsModel.isChecked = isChecked;

        return gpsModel;
    }

    public String getIdMarker() {
        return idMarker;
    }

    public LatLng getLatlgn() {
        return latlgn;
    }

    public String getName() {
        return name;
    }

    public LatLng getOldLatLgn() {
        return oldLatLgn;
    }

    public int getRange() {
        return range;
    }

    public double getRangeCurrent() {
        return rangeCurrent;
    }

    public String getType() {
        return type;
    }

    public boolean isChangeLocation() {
        return isChangeLocation;
    }

    public void setChangeLocation(boolean changeLocation) {
        isChangeLocation = changeLocation;
    }

    public void setIdMarker(String idMarker) {
        this.idMarker = idMarker;
    }

    public void setLatlgn(LatLng latlgn) {
        this.latlgn = latlgn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOldLatLgn(LatLng oldLatLgn) {
        this.oldLatLgn = oldLatLgn;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public void setRangeCurrent(double rangeCurrent) {
        this.rangeCurrent = rangeCurrent;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as one byte, 1 or 0, and read back as true for any nonzero byte. This
        // write order must match the Parcel constructor.
        dest.writeByte(this.isChangeLocation ? (byte) 1 : (byte) 0);
        dest.writeString(this.idMarker);
        dest.writeValue(this.latlgn);
        dest.writeValue(this.oldLatLgn);
        dest.writeInt(this.range);
        dest.writeString(this.name);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.rangeCurrent);
    }
}
