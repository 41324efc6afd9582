/*
 * Combines a result into an input, possibly returning null.
 */
package app.core;

import androidx.annotation.Nullable;

/**
 * 将结果合并到输入中
 */
public interface Merger<TInput, TResult> {
    @Nullable
    TInput merge(TInput input, TResult result);
}
