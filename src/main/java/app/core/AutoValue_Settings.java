/*
 * Immutable Settings value holding a key, an optional retries count, a type, a time-to-live, a
 * timestamp and an entries map, made through the nested Builder. The Builder's setters each store
 * one value and return the builder for chaining. build then checks that every value except retries
 * was set and passes them all to the private constructor, so no instance exists with a required
 * value missing.
 */
package app.core;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * {@link Settings} 的实现（按 AutoValue 生成的样子手写）
 */
final class AutoValue_Settings extends Settings {
    private final String key;
    @Nullable
    private final Integer retries;
    private final SettingType type;
    private final long ttlMillis;
    private final long timestamp;
    private final Map<String, String> entries;

    private AutoValue_Settings(String key, @Nullable Integer retries, SettingType type, long ttlMillis,
                               long timestamp, Map<String, String> entries) {
        this.key = key;
        this.retries = retries;
        this.type = type;
        this.ttlMillis = ttlMillis;
        this.timestamp = timestamp;
        this.entries = entries;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Nullable
    @Override
    public Integer getRetries() {
        return retries;
    }

    @Override
    public SettingType getType() {
        return type;
    }

    @Override
    public long getTtlMillis() {
        return ttlMillis;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    protected Map<String, String> getEntries() {
        return entries;
    }

    static final class Builder extends Settings.Builder {
        private String key;
        private Integer retries;
        private SettingType type;
        /**
         * Boxed Long so that null means "not set" and can be told apart from a real 0.
         */
        private Long ttlMillis;
        private Long timestamp;
        private Map<String, String> entries;

        Builder() {
        }

        /**
         * The builder's own map, still null until setEntries is called.
         */
        @Override
        protected Map<String, String> getMutableEntries() {
            return entries;
        }

        @Override
        public Settings.Builder setKey(String key) {
            this.key = key;
            return this;
        }

        @Override
        public Settings.Builder setRetries(Integer retries) {
            this.retries = retries;
            return this;
        }

        @Override
        public Settings.Builder setType(SettingType type) {
            this.type = type;
            return this;
        }

        @Override
        public Settings.Builder setTtlMillis(long ttlMillis) {
            this.ttlMillis = ttlMillis;
            return this;
        }

        @Override
        public Settings.Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        @Override
        protected Settings.Builder setEntries(Map<String, String> entries) {
            this.entries = entries;
            return this;
        }

        /**
         * 缺少必需的值时抛出 IllegalStateException
         */
        @Override
        public Settings build() {
            // Names of unset values are appended one by one. With only key and type set, the
            // message becomes "Missing required properties: ttlMillis timestamp entries".
            String missing = "";
            if (key == null) {
                missing += " key";
            }
            if (type == null) {
                missing += " type";
            }
            if (ttlMillis == null) {
                missing += " ttlMillis";
            }
            if (timestamp == null) {
                missing += " timestamp";
            }
            if (entries == null) {
                missing += " entries";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Unboxing ttlMillis and timestamp cannot fail here, since both were checked for null
            // above.
            return new AutoValue_Settings(key, retries, type, ttlMillis, timestamp, entries);
        }
    }
}
