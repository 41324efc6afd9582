/*
 * Message type with no fields of its own; dynamicMethod returns its shared default instance for
 * request 6, and null for all others.
 */
package app.core;

/**
 * 配置记录
 */
public final class ConfigRecord extends GeneratedMessage {
    static final ConfigRecord DEFAULT_INSTANCE = new ConfigRecord();

    private ConfigRecord() {
    }

    @Override
    protected final Object dynamicMethod(int methodToInvoke, Object arg0, Object arg1) {
        return methodToInvoke == 6 ? DEFAULT_INSTANCE : null;
    }
}
