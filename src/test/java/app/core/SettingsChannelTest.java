/*
 * Drives the settings MethodChannel of a real MainActivity under Robolectric by feeding calls into
 * the engine's Dart executor as Dart would, and reads each reply through Answer. It checks
 * cookies, encryption round trips, settings screens and unknown methods. It also checks the
 * memory-pressure message the activity sends on flutter/system when trimmed.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.CookieManager;

import com.miraria.mobilehr.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/**
 * The settings channel and the memory-pressure message, driven as the Dart side drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsChannelTest {
    /**
     * Same name that MainActivity registers its handler under.
     */
    private static final String CHANNEL = "com.miraria.plugin.hrapp/settings";

    private MainActivity activity;

    /** What Dart gets back from one call. */
    static final class Answer implements MethodChannel.Result {
        /**
         * Stays "none" when the handler gives no reply, so a missing reply differs from a null
         * success.
         */
        Object value = "none";
        boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            // Errors become "error <code>", so a failed call fails the equality checks with its
            // code visible.
            value = "error " + errorCode;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }
    }

    @Before
    public void setUp() {
        // setup() takes the activity through its start-up lifecycle, during which the settings
        // channel gets its handler.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Answer call(String method, Object arguments) {
        Answer answer = new Answer();
        // The Answer is read right after this returns, so the handler must reply before then.
        activity.getFlutterEngine().getDartExecutor().callFromDart(CHANNEL, method, arguments, answer);
        return answer;
    }

    @Test
    public void setCookiesThenClearCookies() {
        String url = "https://hr.example.com";
        // Two cookies for one url are set in one call, and both must appear in the single string
        // CookieManager returns.
        Answer set = call("setCookies", Map.of("cookies", List.of(
                Map.of("url", url, "cookie", "sid=abc"), Map.of("url", url, "cookie", "lang=ko"))));
        assertEquals(true, set.value);
        String stored = CookieManager.getInstance().getCookie(url);
        assertTrue(stored, stored.contains("sid=abc") && stored.contains("lang=ko"));

        assertEquals(true, call("clearCookies", null).value);
        // After clearCookies, getCookie gives null rather than an empty string.
        assertNull(CookieManager.getInstance().getCookie(url));
    }

    @Test
    public void secureEncryptThenDecryptGivesTheInputBack() {
        // A non-ASCII part exercises the UTF-8 handling in both directions.
        String input = "user@hr|비밀번호 1234";
        Object encrypted = call("secureEncrypt", Map.of("input", input)).value;
        assertNotEquals(input, encrypted);
        assertEquals(input, call("secureDecrypt", Map.of("input", encrypted)).value);
    }

    @Test
    public void openSettingScreens() {
        assertEquals(true, call("openSystemSetting", null).value);
        // getNextStartedActivity takes the recorded intent off the list, so the next check reads
        // the intent started after it.
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        assertEquals(true, call("openAppSetting", null).value);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The app details screen is addressed by a package: URI of this app.
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertTrue(call("noSuchMethod", null).notImplemented);
    }

    @Test
    public void trimMemorySendsMemoryPressureOnSystemChannel() throws Exception {
        List<Object> messages = new ArrayList<>();
        // Records only messages on flutter/system; traffic on other channels is ignored.
        activity.getFlutterEngine().getDartExecutor().setDartSide((channel, message) -> {
            if (channel.equals("flutter/system")) {
                messages.add(message);
            }
        });
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertEquals(1, messages.size());
        JSONObject json = new JSONObject((String) messages.get(0));
        assertEquals("memoryPressure", json.getString("type"));
        // The message holds exactly one key, type, whose value is memoryPressure.
        assertEquals(1, json.length());
    }
}
