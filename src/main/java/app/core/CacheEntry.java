/*
 * Immutable AutoValue record that pairs a Settings value with its timestamp and source.
 */
package app.core;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class CacheEntry {
    /**
     * 缓存项的时间戳
     */
    public abstract long getTimestamp();

    /**
     * 缓存项的来源
     */
    public abstract Source getSource();

    /**
     * {@link Settings} 缓存项
     */
    public abstract Settings getSettings();

    /**
     * 创建 {@link CacheEntry} 实例
     */
    public static CacheEntry create(long timestamp, Source source, Settings settings) {
        // Builds the entry through the CacheEntryImpl implementation class.
        return new CacheEntryImpl(timestamp, source, settings);
    }
}
