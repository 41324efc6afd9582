/*
 * Marks a class as options for a Play services API. It holds no state of its own.
 */
package app.core;

import androidx.annotation.Nullable;

public final class ApiOptionsKey implements com.google.android.gms.common.api.Api.ApiOptions {

    @Override
    public final boolean equals(@Nullable Object obj) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
