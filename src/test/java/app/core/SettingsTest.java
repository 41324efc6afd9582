/*
 * Tests the Settings builder and its typed getters, the copy made through toBuilder, and the check
 * build makes for required values. It also checks that CacheEntry.create holds the timestamp,
 * Source and Settings it is given.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Map;

/**
 * Typed settings built by a caller, and the cache entry that holds them.
 */
public class SettingsTest {
    private final SettingType type = new SettingType();

    private Settings build() {
        // Key, type, ttl and timestamp are set, but retries is not, so it reads back as null.
        return Settings.newBuilder().setKey("punch").setType(type).setTtlMillis(60_000).setTimestamp(7)
                .putString("wifi", "office").putInt("radius", 50).putLong("since", 1L << 40).build();
    }

    @Test
    public void builtSettingsReadBackTheirTypedEntries() {
        Settings settings = build();
        assertEquals("punch", settings.getKey());
        assertSame(type, settings.getType());
        assertEquals(60_000, settings.getTtlMillis());
        assertEquals(7, settings.getTimestamp());
        assertNull(settings.getRetries());
        assertEquals("office", settings.getString("wifi"));
        assertEquals(50, settings.getInt("radius"));
        assertEquals(1L << 40, settings.getLong("since"));
        // Missing keys read as defaults instead of throwing: an empty string for strings and 0 for
        // numbers.
        assertEquals("", settings.getString("missing"));
        assertEquals(0, settings.getInt("missing"));
        assertEquals(0, settings.getLong("missing"));
        // asMap holds every value as text: the int 50 becomes "50" and 1L << 40 its decimal
        // digits.
        assertEquals(Map.of("wifi", "office", "radius", "50", "since", String.valueOf(1L << 40)), settings.asMap());
        assertThrows(UnsupportedOperationException.class, () -> settings.asMap().put("x", "y"));
    }

    @Test
    public void toBuilderCopiesTheEntries() {
        Settings settings = build();
        // toBuilder starts from the existing entries; the new build overrides wifi and adds
        // retries, and the original still reads "office".
        Settings changed = settings.toBuilder().setRetries(3).putString("wifi", "home").build();
        assertEquals("home", changed.getString("wifi"));
        assertEquals(50, changed.getInt("radius"));
        assertEquals("punch", changed.getKey());
        assertEquals(Integer.valueOf(3), changed.getRetries());
        assertEquals("office", settings.getString("wifi"));
    }

    @Test
    public void buildRefusesAMissingRequiredValue() {
        IllegalStateException error = assertThrows(IllegalStateException.class,
                () -> Settings.newBuilder().setKey("punch").setTtlMillis(1).build());
        assertTrue(error.getMessage(), error.getMessage().contains("type") && error.getMessage().contains("timestamp"));
    }

    @Test
    public void cacheEntryHoldsItsValues() {
        Settings settings = build();
        Source source = new Source();
        // create keeps the objects it is given, as the assertSame checks require.
        CacheEntry entry = CacheEntry.create(99, source, settings);
        assertEquals(99, entry.getTimestamp());
        assertSame(source, entry.getSource());
        assertSame(settings, entry.getSettings());
    }
}
