/*
 * Calling side of a binder interface: each call takes a Parcel from obtainParcel, already headed
 * by the interface token, and sends it with transactForResult or transactOneWay, both of which
 * recycle it.
 */
package app.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 远程代理：把调用打包后发给远程 binder
 */
public class RemoteProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * 取得已写入接口标识的 Parcel
     */
    protected final Parcel obtainParcel() {
        Parcel data = Parcel.obtain();
        // Must match the descriptor the remote ParcelStub enforces, or the call fails there.
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * 发送调用并返回应答，应答中的异常会被抛出
     */
    protected final Parcel transactForResult(int code, Parcel data) {
        // The caller owns the returned reply and must recycle it; on any failure it is recycled
        // here instead.
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            // Rethrows an exception the remote side wrote into the reply.
            reply.readException();
            return reply;
        } catch (RemoteException e) {
            reply.recycle();
            throw e.rethrowAsRuntimeException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    /**
     * 发送不需要应答的调用
     */
    protected final void transactOneWay(int code, Parcel data) throws RemoteException {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
