package app.core;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置和属性
 */
@AutoValue
public abstract class Settings {

    /**
     * 属性键
     */
    public abstract String getKey();

    @Nullable
    public abstract Integer getRetries();

    public abstract SettingType getType();

    public abstract long getTtlMillis();

    public abstract long getTimestamp();

    /**
     * 内部条目
     */
    protected abstract Map<String, String> getEntries();

    /**
     * 以当前值创建构建器，条目会被复制
     */
    public Builder toBuilder() {
        Builder builder = new AutoValue_Settings.Builder();
        builder.setKey(getKey());
        builder.setRetries(getRetries());
        builder.setType(getType());
        builder.setTtlMillis(getTtlMillis());
        builder.setTimestamp(getTimestamp());
        builder.setEntries(new HashMap<>(getEntries()));
        return builder;
    }

    /**
     * Returns a builder for a {@link Settings}.
     */
    public static Builder newBuilder() {
        Builder builder = new AutoValue_Settings.Builder();
        builder.setEntries(new HashMap<>());
        return builder;
    }

    // ================================================================================
    // 访问
    // ================================================================================

    /**
     * Returns the {@code String} value of the setting with the provided key.
     */
    public final String getString(String key) {
        String string = getEntries().get(key);
        if (string == null) {
            return "";
        }
        return string;
    }

    /**
     * Returns the {@code int} value of the setting with the provided key.
     */
    public final int getInt(String key) {
        String valueInt = getEntries().get(key);
        if (valueInt == null) {
            return 0;
        }
        return Integer.valueOf(valueInt);
    }

    /**
     * Returns the {@code long} value of the setting with the provided key.
     */
    public final long getLong(String key) {
        String valueLong = getEntries().get(key);
        return valueLong == null ? 0 : Long.valueOf(valueLong);
    }

    /**
     * Returns a map representation of the setting. The returned map is a
     * unmodifiable view over the internal settings map.
     */
    public final Map<String, String> asMap() {
        return Collections.unmodifiableMap(getEntries());
    }

    // ================================================================================
    // 构建器
    // ================================================================================

    /**
     * {@link Settings} 的构建器
     */
    @AutoValue.Builder
    public abstract static class Builder {
        /**
         * 返回构建器中可修改的条目
         */
        protected abstract Map<String, String> getMutableEntries();

        public abstract Builder setKey(String key);

        public abstract Builder setRetries(Integer retries);

        public abstract Builder setType(SettingType type);

        public abstract Builder setTtlMillis(long ttlMillis);

        public abstract Builder setTimestamp(long timestamp);

        protected abstract Builder setEntries(Map<String, String> entries);

        public final Builder putString(String key, String value) {
            getMutableEntries().put(key, value);
            return this;
        }

        public final Builder putInt(String key, int value) {
            getMutableEntries().put(key, String.valueOf(value));
            return this;
        }

        public final Builder putLong(String key, long value) {
            getMutableEntries().put(key, String.valueOf(value));
            return this;
        }

        public abstract Settings build();
    }
}
