/*
 * Callback for a failed operation; the exception may be null.
 */
package app.core;

import androidx.annotation.Nullable;

/**
 * 失败监听器
 */
public interface FailureListener {
    void onFailure(@Nullable Exception error);
}
