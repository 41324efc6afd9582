package app.core;

import android.util.Log;

/**
 * 服务任务：记下创建时间，运行时执行 {@link #perform()}
 */
abstract class ServiceTask implements Runnable {
    final long startTime;
    final boolean catchErrors;

    ServiceTask(MeasurementService service, boolean catchErrors) {
        this.startTime = System.currentTimeMillis();
        this.catchErrors = catchErrors;
    }

    @Override
    public final void run() {
        try {
            perform();
        } catch (RuntimeException e) {
            if (!catchErrors) {
                throw e;
            }
            Log.e("ServiceTask", "Task failed", e);
        }
    }

    abstract void perform();
}
