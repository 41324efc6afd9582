/*
 * Binder interface for a map view: lifecycle calls matching an Activity's, saved-state handling,
 * asynchronous map delivery to a MapReadyCallback, and the view returned as a ViewWrapper.
 */
package app.core;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 地图视图代理接口
 */
public interface MapViewDelegateApi extends IInterface {
    void getMapAsync(MapReadyCallback mapReadyCallback) throws RemoteException;

    void onSaveInstanceState(Bundle outState);

    ViewWrapper getView();

    void onCreate(Bundle savedInstanceState) throws RemoteException;

    void onDestroy() throws RemoteException;

    void onResume() throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;
}
