/*
 * Deferred task that logs one measurement event. The constructor captures the name, origin,
 * parameters and flags. perform later looks up the owner's event sink and logs the event there
 * with the resolved time.
 */
package app.core;

import android.os.Bundle;

final class LogEventTask extends ServiceTask {
    final MeasurementService owner;
    final Long timestamp;
    final String eventName;
    final String origin;
    final Bundle params;
    final boolean dedupe;
    final boolean realtime;
    LogEventTask(final MeasurementService owner, final Long timestamp, final String name, final String origin, final Bundle bundle, final boolean dedupe, final boolean realtime) {
        super(owner, true);
        this.owner = owner;
        this.timestamp = timestamp;
        this.eventName = name;
        this.origin = origin;
        this.params = bundle;
        this.dedupe = dedupe;
        this.realtime = realtime;
    }

    @Override
    final void perform() {
        long eventTime;
        // A null timestamp falls back to startTime from ServiceTask. For example, null with
        // startTime 500 logs at 500.
        if (this.timestamp == null) {
            eventTime = this.startTime;
        }
        else {
            eventTime = this.timestamp;
        }
        final EventSink eventSink = MeasurementService.getService(this.owner);
        // Throws NullPointerException when the owner yields no sink, so logEvent is not reached.
        com.google.android.gms.common.internal.Preconditions.checkNotNull(eventSink);
        eventSink.logEvent(this.eventName, this.origin, this.params, this.dedupe, this.realtime, eventTime);
    }
}
