/*
 * Sends system messages to Flutter over the flutter/system message channel, using a shared codec.
 */
package app.core;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * 系统频道：向Flutter发送系统消息
 */
public class SystemChannelSender {
    @NonNull
    public final MessageChannel<Object> channel;

    public SystemChannelSender(@NonNull BinaryMessenger messenger) {
        channel = new MessageChannel<>(messenger, "flutter/system", MessageCodec.INSTANCE);
    }

    public void sendMemoryPressureWarning() {
        LogUtil.info("SystemChannel", "Sending memory pressure warning to Flutter.");
        // The message is a one-entry map with type set to memoryPressure, so the map is sized for
        // one entry.
        Map<String, Object> message = new HashMap<>(1);
        message.put("type", "memoryPressure");
        channel.send(message);
    }
}
