/*
 * Base builder holding the default message a subclass passes in, fixed at construction.
 */
package app.core;

/**
 * 消息构建器基类
 */
public abstract class GeneratedBuilder {
    protected final GeneratedMessage defaultInstance;

    protected GeneratedBuilder(GeneratedMessage defaultInstance) {
        this.defaultInstance = defaultInstance;
    }
}
