/*
 * Delivers results to a listener on an executor and skips delivery once no listener is set. The
 * listener field is guarded by mLock. deliverResult checks the field under the lock and then
 * submits a DeliverResultTask carrying this dispatcher and the result.
 */
package app.core;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

/**
 * 结果调度：监听器仍存在时，通过执行器分发结果
 */
final class ResultDispatcher implements ResultCallback {
    private final Object mLock = new Object();
    private final Executor mExecutor;
    @Nullable
    @GuardedBy("mLock")
    private ResultListener mListener;

    public ResultDispatcher(@NonNull Executor executor, @NonNull ResultListener resultListener) {
        mExecutor = executor;
        mListener = resultListener;
    }

    /**
     * These static accessors expose the listener and the lock to package code. Reads of the
     * listener should hold the lock from getLock, as its guard requires.
     */
    static ResultListener getListener(ResultDispatcher dispatcher) {
        return dispatcher.mListener;
    }

    static Object getLock(ResultDispatcher dispatcher) {
        return dispatcher.mLock;
    }

    @Override
    public final void deliverResult(@NonNull Result result) {
        synchronized (mLock) {
            if (mListener == null) {
                return;
            }
        }
        // Submission happens after mLock is released, so an executor that runs tasks directly does
        // not run them while this lock is held.
        mExecutor.execute(new DeliverResultTask(this, result));
    }
}
