package app.core;

import com.google.gson.Gson;

/**
 * The one Gson the app shares.
 */
public class JsonUtil {
    /**
     * Gson is thread-safe, so this single instance serves every caller.
     */
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
