package app.core;

/**
 * 消息或其构建器
 */
public interface BuilderInterface {
}
