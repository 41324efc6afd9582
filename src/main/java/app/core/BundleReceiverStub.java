package app.core;

import android.os.Bundle;
import android.os.Parcel;

public abstract class BundleReceiverStub extends MeasurementStub implements
        BundleReceiver {
    public BundleReceiverStub() {
        super("com.google.android.gms.measurement.api.internal.IBundleReceiver");
    }

    @Override
    protected final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            Bundle bundle = (Bundle) MeasurementParcelUtils.readParcelable(data, Bundle.CREATOR);
            MeasurementParcelUtils.enforceNoDataAvail(data);
            receiveBundle(bundle);
            reply.writeNoException();
            return true;
        } else
            return false;
    }
}
