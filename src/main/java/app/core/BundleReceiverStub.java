/*
 * Receives a Bundle over Binder and passes it to the abstract receiveBundle callback, under the
 * descriptor given to the parent stub.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcel;

public abstract class BundleReceiverStub extends ParcelStub implements
        BundleReceiver {
    public BundleReceiverStub() {
        super("com.google.android.gms.measurement.api.internal.IBundleReceiver");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Only transaction code 1 is handled. It reads one Bundle, requires the parcel to be fully
        // consumed, and replies with no exception. Any other code returns false.
        if (code == 1) {
            Bundle bundle = ParcelUtils.readParcelable(data, Bundle.CREATOR);
            ParcelUtils.enforceNoDataAvail(data);
            receiveBundle(bundle);
            reply.writeNoException();
            return true;
        } else
            return false;
    }
}
