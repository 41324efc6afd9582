/*
 * Receiving side of a binder interface: the constructor registers the object under its descriptor,
 * and incoming calls are checked against that descriptor before reaching the subclass.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 接收端 binder：校验接口标识后把调用交给 {@link #dispatchTransaction}
 */
public abstract class ParcelStub extends Binder implements IInterface {
    protected ParcelStub(String descriptor) {
        // Lets queryLocalInterface return this object for the descriptor, so same-process callers
        // skip parceling.
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are system transactions, left to Binder's default
        // handling.
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        // Throws SecurityException when the caller's token differs; RemoteProxy.obtainParcel
        // writes the matching token.
        data.enforceInterface(getInterfaceDescriptor());
        return dispatchTransaction(code, data, reply, flags);
    }

    /**
     * 处理调用，未知的调用码返回 false
     */
    protected abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException;
}
