// Stand-in for the Flutter engine's Dart executor: the messenger between the native side and the
// Dart side. Whoever plays Dart sets a DartSide to get what native code sends, and calls methods
// on a channel through callFromDart.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    /**
     * The Dart side: gets every message and method call that native code sends.
     */
    public interface DartSide {
        void receive(String channel, Object message);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartSide dartSide;

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    @Override
    public void send(String channel, Object message) {
        if (dartSide != null) {
            dartSide.receive(channel, message);
        }
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * Routes a Dart call to the handler set on its channel; with none, the result is notImplemented,
     * as Dart gets a missing-plugin error. A handler's RuntimeException is answered as an error, as
     * the engine does, and the app goes on.
     */
    public void callFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            try {
                handler.onMethodCall(new MethodCall(method, arguments), result);
            } catch (RuntimeException e) {
                result.error("error", e.getMessage(), null);
            }
        }
    }
}
