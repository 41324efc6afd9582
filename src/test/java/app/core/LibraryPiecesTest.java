/*
 * Tests small library classes under Robolectric, each given its collaborators as lambdas or simple
 * objects. A dispatcher must queue delivery on its executor, and a log task must pass its own
 * timestamp or else its start time. A JS bridge must move calls to its handler's thread, a
 * generated message must answer dynamicMethod codes, and a client factory must build an
 * unconnected client from its settings.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Library pieces, each run by a caller that hands in its collaborators.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void resultDispatcherDeliversThroughTheExecutor() {
        List<Runnable> queued = new ArrayList<>();
        List<Result> delivered = new ArrayList<>();
        // queued::add as the executor holds the Runnable instead of running it, so the test can
        // show nothing is delivered until it runs.
        ResultDispatcher dispatcher = new ResultDispatcher(queued::add, delivered::add);
        Result result = new Result() {
        };
        dispatcher.deliverResult(result);
        assertEquals(List.of(), delivered);
        assertEquals(1, queued.size());
        queued.get(0).run();
        assertEquals(List.of(result), delivered);
    }

    @Test
    public void logEventTaskLogsWithItsTimestampOrItsStartTime() {
        List<String> events = new ArrayList<>();
        MeasurementService service = new MeasurementService((name, origin, params, dedupe, realtime, timestamp) ->
                events.add(name + " " + origin + " " + params.getString("type") + " " + dedupe + " " + realtime
                        + " " + timestamp));
        Bundle params = new Bundle();
        params.putString("type", "wifi");
        // Given 1234, the task logs that timestamp; given null, the second task must log its own
        // startTime field, read back for the expected text.
        new LogEventTask(service, 1234L, "punch", "app", params, true, false).run();
        LogEventTask untimed = new LogEventTask(service, null, "punch", "auto", params, false, true);
        untimed.run();
        assertEquals(List.of("punch app wifi true false 1234",
                "punch auto wifi false true " + untimed.startTime), events);
    }

    @Test
    public void jsBridgePostMessageReachesTheHostOnTheHandlersThread() throws Exception {
        List<String> received = new ArrayList<>();
        JsHost host = (bridge, message, reply) ->
                received.add(bridge.interfaceName + " " + message + " " + (Looper.myLooper() == Looper.getMainLooper()));
        JsBridge bridge = new JsBridge(host, "HrApp", new Handler(Looper.getMainLooper()));

        Thread jsThread = new Thread(() -> bridge.postMessage("{\"punch\":1}"));
        jsThread.start();
        jsThread.join();
        // The message posted from another thread waits in the main looper's queue until idle()
        // runs it.
        assertEquals(List.of(), received);
        shadowOf(Looper.getMainLooper()).idle();
        // This is checked without another idle(), so a call made on the handler's own thread must
        // reach the host without waiting in the queue.
        bridge.postMessage("same thread");
        assertEquals(List.of("HrApp {\"punch\":1} true", "HrApp same thread true"), received);
    }

    @Test
    public void configMessageGivesTheDefaultConfigAndItsItems() {
        // dynamicMethod takes a method code: the test requires 4 to give a new empty message, 5 a
        // MessageBuilder and 6 the default instance.
        ConfigMessage message = (ConfigMessage) ConfigMessage.DEFAULT_INSTANCE.dynamicMethod(4, null, null);
        // An unset config reads as Config's default instance, not null.
        assertSame(Config.getDefaultInstance(), message.getConfig());
        assertTrue(message.getItemsList().isEmpty());
        assertSame(ConfigMessage.DEFAULT_INSTANCE, message.dynamicMethod(6, null, null));
        assertTrue(message.dynamicMethod(5, null, null) instanceof MessageBuilder);
    }

    @Test
    public void clientFactoryBuildsTheClientForItsSettingsAndOptions() {
        Context context = RuntimeEnvironment.getApplication();
        Account account = new Account("user@example.com", "com.google");
        ClientSettings settings = new ClientSettings(account, Collections.emptySet(), Collections.emptyMap(), 0,
                null, context.getPackageName(), context.getClass().getName(), null);
        TelemetryLoggingOptions options = TelemetryLoggingOptions.builder().setApi("hr").build();
        ConnectionCallbacks callbacks = new ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
            }

            @Override
            public void onConnectionSuspended(int cause) {
            }
        };
        // The result is cast to ClientImpl, so the factory must return that class; the callbacks
        // do nothing because the client is never connected.
        ClientImpl client = (ClientImpl) new ClientFactory().buildClient(context, Looper.getMainLooper(), settings,
                options, callbacks, (ConnectionResult result) -> {
                });
        assertSame(account, client.getAccount());
        assertSame(options, client.options);
        // Building a client does not connect it.
        assertFalse(client.isConnected());
    }
}
