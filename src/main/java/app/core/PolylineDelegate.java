package app.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * 路线代理
 */
public final class PolylineDelegate extends RemoteProxy implements PolylineDelegateApi {

    PolylineDelegate(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IPolylineDelegate");
    }

    @Override
    public final boolean isSameAs(PolylineDelegateApi polylineDelegateApi) {
        Parcel obtainAndWriteInterfaceToken = obtainParcel();
        ParcelUtils.writeStrongInterface(obtainAndWriteInterfaceToken, polylineDelegateApi);
        Parcel transactAndReadException = transactForResult(15, obtainAndWriteInterfaceToken);
        boolean readBoolean = ParcelUtils.readBoolean(transactAndReadException);
        transactAndReadException.recycle();
        return readBoolean;
    }

    @Override
    public final void setWidth(float f) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainParcel();
        obtainAndWriteInterfaceToken.writeFloat(f);
        transactOneWay(9, obtainAndWriteInterfaceToken);
    }

    @Override
    public final void setHoles(List list) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainParcel();
        obtainAndWriteInterfaceToken.writeTypedList(list);
        transactOneWay(25, obtainAndWriteInterfaceToken);
    }

    @Override
    public final void setColor(int i) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainParcel();
        obtainAndWriteInterfaceToken.writeInt(i);
        transactOneWay(7, obtainAndWriteInterfaceToken);
    }

    @Override
    public final void setFillColor(int i) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainParcel();
        obtainAndWriteInterfaceToken.writeInt(i);
        transactOneWay(23, obtainAndWriteInterfaceToken);
    }

    @Override
    public final void setStartCap(com.google.android.gms.maps.model.Cap cap) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainParcel();
        ParcelUtils.writeParcelable(obtainAndWriteInterfaceToken, cap);
        transactOneWay(21, obtainAndWriteInterfaceToken);
    }

    @Override
    public final void setEndCap(com.google.android.gms.maps.model.Cap cap) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainParcel();
        ParcelUtils.writeParcelable(obtainAndWriteInterfaceToken, cap);
        transactOneWay(19, obtainAndWriteInterfaceToken);
    }

    @Override
    public final void setZIndex(float f) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainParcel();
        obtainAndWriteInterfaceToken.writeFloat(f);
        transactOneWay(5, obtainAndWriteInterfaceToken);
    }

    @Override
    public final int getColor() {
        Parcel transactAndReadException = transactForResult(16, obtainParcel());
        int readInt = transactAndReadException.readInt();
        transactAndReadException.recycle();
        return readInt;
    }

    @Override
    public final String getId() {
        Parcel transactAndReadException = transactForResult(2, obtainParcel());
        String readString = transactAndReadException.readString();
        transactAndReadException.recycle();
        return readString;
    }

    @Override
    public final void setPoints(List list) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainParcel();
        obtainAndWriteInterfaceToken.writeTypedList(list);
        transactOneWay(3, obtainAndWriteInterfaceToken);
    }

    @Override
    public final void remove() throws RemoteException {
        transactOneWay(1, obtainParcel());
    }

    @Override
    public final void setClickable(boolean z) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainParcel();
        ParcelUtils.writeBoolean(obtainAndWriteInterfaceToken, z);
        transactOneWay(11, obtainAndWriteInterfaceToken);
    }

    @Override
    public final void setVisible(boolean z) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainParcel();
        ParcelUtils.writeBoolean(obtainAndWriteInterfaceToken, z);
        transactOneWay(17, obtainAndWriteInterfaceToken);
    }

    @Override
    public final void setGeodesic(boolean z) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainParcel();
        ParcelUtils.writeBoolean(obtainAndWriteInterfaceToken, z);
        transactOneWay(13, obtainAndWriteInterfaceToken);
    }
}
