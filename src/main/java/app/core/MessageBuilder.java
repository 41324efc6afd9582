/*
 * Builder whose default instance is always ConfigMessage.DEFAULT_INSTANCE.
 */
package app.core;

/**
 * @see ConfigMessage
 */
public final class MessageBuilder extends GeneratedBuilder implements BuilderInterface {
    MessageBuilder(ConfigSource unused) {
        super(ConfigMessage.DEFAULT_INSTANCE);
    }
}
