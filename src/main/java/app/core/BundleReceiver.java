/*
 * Callback interface that takes a Bundle and is also an IInterface.
 */
package app.core;

import android.os.Bundle;
import android.os.IInterface;

/**
 * Bundle 接收器
 */
public interface BundleReceiver extends IInterface {
    void receiveBundle(Bundle bundle);
}
