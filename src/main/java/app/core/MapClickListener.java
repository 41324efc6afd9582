/*
 * Binder-capable listener called with the clicked map position as a LatLng.
 */
package app.core;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;

/**
 * 地图点击监听器
 */
public interface MapClickListener extends IInterface {
    void onMapClick(LatLng latLng);
}
