/*
 * Message type with no fields of its own; dynamicMethod answers only request 6, with the shared
 * default instance, and null otherwise.
 */
package app.core;

/**
 * 客户端信息
 */
public final class ClientInfo extends GeneratedMessage {
    static final ClientInfo DEFAULT_INSTANCE = new ClientInfo();

    private ClientInfo() {
    }

    @Override
    protected final Object dynamicMethod(int methodToInvoke, Object arg0, Object arg1) {
        return methodToInvoke == 6 ? DEFAULT_INSTANCE : null;
    }
}
