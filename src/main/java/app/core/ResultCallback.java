/*
 * One-method package-private callback; the Result passed must not be null.
 */
package app.core;

import androidx.annotation.NonNull;

/**
 * 接收结果
 */
interface ResultCallback {
    void deliverResult(@NonNull Result result);
}
