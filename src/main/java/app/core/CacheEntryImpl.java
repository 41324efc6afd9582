/*
 * Immutable CacheEntry whose timestamp, Source and Settings are fixed at construction; each getter
 * returns the stored value.
 */
package app.core;

/**
 * {@link CacheEntry} 的实现（按 AutoValue 生成的样子手写）
 */
final class CacheEntryImpl extends CacheEntry {
    private final long timestamp;
    private final Source source;
    private final Settings settings;

    CacheEntryImpl(long timestamp, Source source, Settings settings) {
        this.timestamp = timestamp;
        this.source = source;
        this.settings = settings;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public Source getSource() {
        return source;
    }

    @Override
    public Settings getSettings() {
        return settings;
    }
}
