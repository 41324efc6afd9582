/*
 * Runnable whose start time is the wall-clock time at construction, not when it runs; run is
 * final, so subclasses supply only perform.
 */
package app.core;

/**
 * 服务任务：记下创建时间，运行时执行 {@link #perform()}
 */
abstract class ServiceTask implements Runnable {
    final long startTime;

    ServiceTask(MeasurementService service, boolean flag) {
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public final void run() {
        perform();
    }

    abstract void perform();
}
