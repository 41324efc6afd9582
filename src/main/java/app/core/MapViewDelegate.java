package app.core;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 地图视图代理
 */
public final class MapViewDelegate extends RemoteProxy implements MapViewDelegateApi {
    MapViewDelegate(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IMapViewDelegate");
    }

    @Override
    public final void getMapAsync(MapReadyCallback mapReadyCallback) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainAndWriteInterfaceToken, mapReadyCallback);
        transactOneWay(9, obtainAndWriteInterfaceToken);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        Parcel obtainAndWriteInterfaceToken = obtainParcel();
        ParcelUtils.writeParcelable(obtainAndWriteInterfaceToken, outState);
        Parcel transactAndReadException = transactForResult(7, obtainAndWriteInterfaceToken);
        if (transactAndReadException.readInt() != 0) {
            outState.readFromParcel(transactAndReadException);
        }
        transactAndReadException.recycle();
    }

    @Override
    public final ViewWrapper getView() {
        Parcel transactAndReadException = transactForResult(8, obtainParcel());
        ViewWrapper asInterface = ViewWrapper.Stub.asInterface(transactAndReadException.readStrongBinder());
        transactAndReadException.recycle();
        return asInterface;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainParcel();
        ParcelUtils.writeParcelable(obtainAndWriteInterfaceToken, savedInstanceState);
        transactOneWay(2, obtainAndWriteInterfaceToken);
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
