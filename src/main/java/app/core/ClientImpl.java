/*
 * GmsClient that keeps the given TelemetryLoggingOptions for later use and gives the base class
 * what it needs to bind. It supplies a service id of 0, the service descriptor and start-action
 * strings, and a way to wrap the bound IBinder. The base class drives the connection and reports
 * it through the given connection callbacks and failure listener.
 */
package app.core;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

/**
 * 遥测日志客户端
 *
 * @see ClientFactory
 */
final class ClientImpl extends GmsClient<IInterface> {
    private static final int SERVICE_ID = 0;

    final TelemetryLoggingOptions options;

    ClientImpl(Context context, Looper looper, ClientSettings settings, TelemetryLoggingOptions options,
               ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionListener) {
        super(context, looper, SERVICE_ID, settings, connectionCallbacks, connectionListener);
        this.options = options;
    }

    @Override
    protected IInterface createServiceInterface(@NonNull IBinder binder) {
        // IInterface has asBinder as its only method, so the lambda is an IInterface that returns
        // the bound binder unchanged.
        return () -> binder;
    }

    @NonNull
    @Override
    protected String getServiceDescriptor() {
        return "app.core.ITelemetryLoggingService";
    }

    @NonNull
    @Override
    protected String getStartServiceAction() {
        return "app.core.telemetry.START";
    }
}
