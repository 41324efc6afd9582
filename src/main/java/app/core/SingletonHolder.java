/*
 * Holds the one shared instance; the private constructor blocks any others.
 */
package app.core;

/**
 * 单例
 */
public final class SingletonHolder {
    public static final SingletonHolder INSTANCE = new SingletonHolder();

    private SingletonHolder() {
    }
}
