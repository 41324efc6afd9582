/*
 * Receives one named event with its origin, parameters, flags and timestamp.
 */
package app.core;

import android.os.Bundle;

/**
 * 事件接收端
 */
interface EventSink {
    void logEvent(String name, String origin, Bundle params, boolean dedupe, boolean realtime, long timestamp);
}
