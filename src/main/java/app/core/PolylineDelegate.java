/*
 * Drives a remote polyline over Binder. Setters marshal one value and send it with a fixed
 * transaction code without reading a reply. isSameAs, getColor and getId read their answer from
 * the reply parcel and then recycle it. The codes must match the remote interface: remove 1, getId
 * 2, setPoints 3, setZIndex 5, setColor 7, setWidth 9, setClickable 11, setGeodesic 13, isSameAs
 * 15, getColor 16, setVisible 17, setEndCap 19, setStartCap 21, setFillColor 23 and setHoles 25.
 */
package app.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * 路线代理
 */
public final class PolylineDelegate extends RemoteProxy implements PolylineDelegateApi {

    PolylineDelegate(IBinder remote) {
        super(remote, "com.google.android.gms.maps.model.internal.IPolylineDelegate");
    }

    @Override
    public final boolean isSameAs(PolylineDelegateApi other) {
        Parcel data = obtainParcel();
        // The other delegate is sent as a binder, so the remote side decides whether both refer to
        // the same polyline.
        ParcelUtils.writeStrongInterface(data, other);
        Parcel reply = transactForResult(15, data);
        // The boolean is read with ParcelUtils so it matches the encoding that
        // ParcelUtils.writeBoolean uses.
        boolean same = ParcelUtils.readBoolean(reply);
        reply.recycle();
        return same;
    }

    @Override
    public final void setWidth(float width) throws RemoteException {
        Parcel data = obtainParcel();
        data.writeFloat(width);
        transactOneWay(9, data);
    }

    @Override
    public final void setHoles(List holes) throws RemoteException {
        Parcel data = obtainParcel();
        // Holes are sent as a typed list, so every element must be a Parcelable that
        // writeTypedList can write.
        data.writeTypedList(holes);
        transactOneWay(25, data);
    }

    @Override
    public final void setColor(int color) throws RemoteException {
        Parcel data = obtainParcel();
        // The stroke colour is sent as a plain int under code 7, separate from the fill colour
        // sent under 23.
        data.writeInt(color);
        transactOneWay(7, data);
    }

    @Override
    public final void setFillColor(int color) throws RemoteException {
        Parcel data = obtainParcel();
        data.writeInt(color);
        transactOneWay(23, data);
    }

    @Override
    public final void setStartCap(com.google.android.gms.maps.model.Cap cap) throws RemoteException {
        Parcel data = obtainParcel();
        // The cap is written as a parcelable; the start cap uses code 21 and the end cap uses 19.
        ParcelUtils.writeParcelable(data, cap);
        transactOneWay(21, data);
    }

    @Override
    public final void setEndCap(com.google.android.gms.maps.model.Cap cap) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils.writeParcelable(data, cap);
        transactOneWay(19, data);
    }

    @Override
    public final void setZIndex(float zIndex) throws RemoteException {
        Parcel data = obtainParcel();
        data.writeFloat(zIndex);
        transactOneWay(5, data);
    }

    @Override
    public final int getColor() {
        Parcel reply = transactForResult(16, obtainParcel());
        int color = reply.readInt();
        reply.recycle();
        return color;
    }

    @Override
    public final String getId() {
        Parcel reply = transactForResult(2, obtainParcel());
        // The ID is read before recycling and is null if the remote wrote a null string.
        String id = reply.readString();
        reply.recycle();
        return id;
    }

    @Override
    public final void setPoints(List points) throws RemoteException {
        Parcel data = obtainParcel();
        // Points go as a typed list, and writeTypedList encodes a null list as a null marker.
        data.writeTypedList(points);
        transactOneWay(3, data);
    }

    @Override
    public final void remove() throws RemoteException {
        // Removal sends a request with no arguments under code 1.
        transactOneWay(1, obtainParcel());
    }

    @Override
    public final void setClickable(boolean clickable) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils.writeBoolean(data, clickable);
        transactOneWay(11, data);
    }

    @Override
    public final void setVisible(boolean visible) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils.writeBoolean(data, visible);
        transactOneWay(17, data);
    }

    @Override
    public final void setGeodesic(boolean geodesic) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils.writeBoolean(data, geodesic);
        transactOneWay(13, data);
    }
}
