package app.core;

/**
 * 结果
 */
public interface Result {
}
