/*
 * Holds one EventSink fixed at construction, read back through the static getService.
 */
package app.core;

/**
 * 统计服务：持有事件接收端
 */
final class MeasurementService {
    private final EventSink eventSink;

    MeasurementService(EventSink eventSink) {
        this.eventSink = eventSink;
    }

    static EventSink getService(MeasurementService service) {
        return service.eventSink;
    }
}
