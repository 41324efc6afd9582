/*
 * Writes an object into an encoding target, possibly failing with IOException.
 */
package app.core;

import androidx.annotation.NonNull;

import java.io.IOException;

public interface Encoder {
    /**
     * 编码
     */
    void encode(@NonNull Object encodable, @NonNull Object obj) throws IOException;
}
