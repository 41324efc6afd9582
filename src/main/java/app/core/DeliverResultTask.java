/*
 * Runnable that carries one Result to a ResultDispatcher's listener. When it runs, it takes the
 * dispatcher's lock, reads the current listener and delivers only if one is set, so a listener
 * cleared before the task runs gets nothing.
 */
package app.core;

/**
 * 在调度器的锁内，监听器仍存在时把结果交给它
 */
final class DeliverResultTask implements Runnable {
    private final ResultDispatcher dispatcher;
    private final Result result;

    DeliverResultTask(ResultDispatcher dispatcher, Result result) {
        this.dispatcher = dispatcher;
        this.result = result;
    }

    @Override
    public void run() {
        // Holding the lock across both the read and the call keeps the null check and the delivery
        // together, for code that changes the listener under the same lock.
        synchronized (ResultDispatcher.getLock(dispatcher)) {
            ResultListener listener = ResultDispatcher.getListener(dispatcher);
            if (listener != null) {
                listener.onResult(result);
            }
        }
    }
}
