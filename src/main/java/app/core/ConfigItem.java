/*
 * Message type with no fields of its own; dynamicMethod returns its shared default instance for
 * request 6, and null otherwise.
 */
package app.core;

/**
 * 配置项
 */
public final class ConfigItem extends GeneratedMessage {
    static final ConfigItem DEFAULT_INSTANCE = new ConfigItem();

    private ConfigItem() {
    }

    @Override
    protected final Object dynamicMethod(int methodToInvoke, Object arg0, Object arg1) {
        return methodToInvoke == 6 ? DEFAULT_INSTANCE : null;
    }
}
