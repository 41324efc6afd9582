package app.core;

import android.content.Context;
import android.os.Looper;

/**
 * 客户端工厂
 *
 * @see ClientImpl
 */
final class ClientFactory extends com.google.android.gms.common.api.a.a_2 {
    ClientFactory() {
    }

    @Override
    public final com.google.android.gms.common.api.a.f b(Context context, Looper looper,
            com.google.android.gms.common.internal.d settings, Object obj,
            com.google.android.gms.common.api.internal.d connectionCallbacks,
            com.google.android.gms.common.api.internal.j connectionListener) {
        return new ClientImpl(context, looper, settings, (com.google.android.gms.common.internal.u) obj, connectionCallbacks, connectionListener);
    }
}
