/*
 * Message type with no fields of its own and a single shared default instance. dynamicMethod
 * returns that instance for request 6 and null for any other request.
 */
package app.core;

/**
 * 配置
 */
public final class Config extends GeneratedMessage {
    static final Config DEFAULT_INSTANCE = new Config();

    private Config() {
    }

    public static Config getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected final Object dynamicMethod(int methodToInvoke, Object arg0, Object arg1) {
        return methodToInvoke == 6 ? DEFAULT_INSTANCE : null;
    }
}
