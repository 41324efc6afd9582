/*
 * Receives map click positions over Binder and passes each LatLng to the abstract onMapClick
 * callback.
 */
package app.core;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

/**
 * 地图点击监听器实现
 */
public abstract class MapClickListenerStub extends ParcelStub implements
        MapClickListener {
    public MapClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMapClickListener");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Only code 1 is handled. It reads one LatLng, requires the parcel to be fully consumed,
        // and replies with no exception. Other codes return false.
        if (code == 1) {
            // 点击
            LatLng latLng = ParcelUtils.readParcelable(data,
                    LatLng.CREATOR);
            ParcelUtils.enforceNoDataAvail(data);
            onMapClick(latLng);
            reply.writeNoException();
            return true;
        } else
            return false;
    }
}
