// Stand-in for the Flutter engine's messenger (io.flutter.plugin.common.BinaryMessenger): no
// registry serves the engine. Messages pass between the native side and whoever plays Dart as
// objects, not as encoded bytes.
package io.flutter.plugin.common;

/**
 * setMessageHandler takes a MethodCallHandler here; Flutter's takes a BinaryMessageHandler of raw
 * bytes.
 */
public interface BinaryMessenger {
    /**
     * Hands a message from the native side to the Dart side on the given channel.
     */
    void send(String channel, Object message);

    /**
     * Sets the handler that gets the Dart side's method calls on the given channel; null removes it.
     */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
