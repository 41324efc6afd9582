/*
 * Binder interface for one drawn polyline on a map: setters for geometry, holes, colors, caps,
 * z-order, visibility, clickability and geodesic drawing, plus id, color, removal and identity
 * comparison.
 */
package app.core;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.Cap;

import java.util.List;

/**
 * 路线代理接口
 */
public interface PolylineDelegateApi extends IInterface {
    /**
     * Identity check against another delegate; like getColor and getId it declares no
     * RemoteException.
     */
    boolean isSameAs(PolylineDelegateApi polylineDelegateApi);

    void setWidth(float width) throws RemoteException;

    void setHoles(List holes) throws RemoteException;

    void setColor(int color) throws RemoteException;

    void setFillColor(int color) throws RemoteException;

    void setStartCap(Cap cap) throws RemoteException;

    void setEndCap(Cap cap) throws RemoteException;

    void setZIndex(float zIndex) throws RemoteException;

    int getColor();

    String getId();

    void setPoints(List points) throws RemoteException;

    void remove() throws RemoteException;

    void setClickable(boolean clickable) throws RemoteException;

    void setVisible(boolean visible) throws RemoteException;

    void setGeodesic(boolean geodesic) throws RemoteException;
}
