/*
 * Static helpers over the WebView CookieManager singleton. Both methods call flush after changing
 * cookies, so the change is written to storage.
 */
package app.core;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.List;
import java.util.Map;

/**
 * WebView 的 Cookie
 */
public class CookieUtils {
    /**
     * 设置 Cookie，每项是含 "url" 和 "cookie" 的 Map
     */
    public static void setCookies(Context context, List cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (Object item : cookies) {
            // Each item must be a Map with a "url" String and a "cookie" String; any other item
            // type throws ClassCastException.
            Map map = (Map) item;
            cookieManager.setCookie((String) map.get("url"), (String) map.get("cookie"));
        }
        cookieManager.flush();
    }

    /**
     * 清除所有 Cookie
     */
    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Passing null means no callback is told when removal finishes.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
