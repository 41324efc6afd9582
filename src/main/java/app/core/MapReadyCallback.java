package app.core;

import android.os.IInterface;

/**
 * 地图就绪回调，以 binder 传给地图视图
 */
public interface MapReadyCallback extends IInterface {
}
