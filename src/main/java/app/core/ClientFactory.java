/*
 * Builds the Play services client for this API by passing the context, looper, settings and
 * callbacks straight to a new ClientImpl.
 */
package app.core;

import android.content.Context;
import android.os.Looper;

/**
 * 客户端工厂
 *
 * @see ClientImpl
 */
final class ClientFactory extends com.google.android.gms.common.api.Api.AbstractClientBuilder {
    ClientFactory() {
    }

    @Override
    public final com.google.android.gms.common.api.Api.Client buildClient(Context context, Looper looper,
            com.google.android.gms.common.internal.ClientSettings settings, Object apiOptions,
            com.google.android.gms.common.api.internal.ConnectionCallbacks connectionCallbacks,
            com.google.android.gms.common.api.internal.OnConnectionFailedListener connectionFailedListener) {
        // The options object is cast to TelemetryLoggingOptions. Any other non-null type throws
        // ClassCastException, and null passes through the cast unchanged.
        return new ClientImpl(context, looper, settings, (com.google.android.gms.common.internal.TelemetryLoggingOptions) apiOptions, connectionCallbacks, connectionFailedListener);
    }
}
