/*
 * Sends values on one named channel: each message is encoded by the codec and passed to the
 * messenger under the channel name.
 */
package app.core;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * 消息频道：通过messenger把编码后的消息发给Flutter
 */
public class MessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public MessageChannel(@NonNull BinaryMessenger messenger, @NonNull String name, @NonNull MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /**
     * Fire-and-forget: no reply handler is given.
     */
    public void send(T message) {
        messenger.send(name, codec.encodeMessage(message));
    }
}
