/*
 * Binder interface for reading a version string and toggling an enabled flag.
 */
package app.core;

import android.os.IInterface;
import android.os.RemoteException;

public interface ConfigService extends IInterface {
    String getVersion() throws RemoteException;

    boolean setEnabled(boolean enabled) throws RemoteException;
}
