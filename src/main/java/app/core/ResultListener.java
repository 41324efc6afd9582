/*
 * Public counterpart taking a non-null Result through onResult.
 */
package app.core;

import androidx.annotation.NonNull;

/**
 * 结果监听器
 */
public interface ResultListener {
    void onResult(@NonNull Result result);
}
