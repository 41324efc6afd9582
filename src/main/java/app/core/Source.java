package app.core;

/**
 * 缓存项的来源
 *
 * @see CacheEntry
 */
public final class Source {
}
