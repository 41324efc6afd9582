package app.core;

/**
 * 构建器构造参数的标记类型
 *
 * @see ClientInfoBuilder
 */
final class ClientInfoSource {
    /**
     * Private and never called here, so no instance exists; only the type is used.
     */
    private ClientInfoSource() {
    }
}
