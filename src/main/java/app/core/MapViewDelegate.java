/*
 * Forwards map view lifecycle and setup calls to a remote map view delegate over Binder. Each
 * method fills a parcel from obtainParcel and sends it with a fixed transaction code. Calls that
 * return data read the reply and recycle it. The codes are: onCreate 2, onResume 3, onDestroy 5,
 * onSaveInstanceState 7, getView 8, getMapAsync 9, onStart 12 and onStop 13.
 */
package app.core;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 地图视图代理
 */
public final class MapViewDelegate extends RemoteProxy implements MapViewDelegateApi {
    MapViewDelegate(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IMapViewDelegate");
    }

    @Override
    public final void getMapAsync(MapReadyCallback mapReadyCallback) throws RemoteException {
        Parcel data = obtainParcel();
        // The callback is written as a strong binder so the remote side can call back into it.
        ParcelUtils.writeStrongInterface(data, mapReadyCallback);
        transactOneWay(9, data);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        Parcel data = obtainParcel();
        ParcelUtils.writeParcelable(data, outState);
        Parcel reply = transactForResult(7, data);
        // A non-zero leading int means the remote returned state, which is read back into the same
        // outState bundle. Zero leaves outState as it was passed in.
        if (reply.readInt() != 0) {
            outState.readFromParcel(reply);
        }
        reply.recycle();
    }

    @Override
    public final ViewWrapper getView() {
        Parcel reply = transactForResult(8, obtainParcel());
        // The view binder is read before the reply is recycled, because a recycled parcel must not
        // be read.
        ViewWrapper view = ViewWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) throws RemoteException {
        Parcel data = obtainParcel();
        // The saved state is written as a parcelable and may be null on a first creation.
        ParcelUtils.writeParcelable(data, savedInstanceState);
        transactOneWay(2, data);
    }

    @Override
    public final void onDestroy() throws RemoteException {
        transactOneWay(5, obtainParcel());
    }

    @Override
    public final void onResume() throws RemoteException {
        transactOneWay(3, obtainParcel());
    }

    @Override
    public final void onStart() throws RemoteException {
        transactOneWay(12, obtainParcel());
    }

    @Override
    public final void onStop() throws RemoteException {
        transactOneWay(13, obtainParcel());
    }
}
