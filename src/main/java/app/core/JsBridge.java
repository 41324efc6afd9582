/*
 * Accepts string messages from page JavaScript through postMessage. Each message is forwarded to
 * the host on the handler's thread, with this bridge passed as the sender.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

/**
 * Java 和 JavaScript 的桥梁
 */
public class JsBridge {
    final String interfaceName;
    private final JsHost host;
    private final Handler handler;

    public JsBridge(@NonNull JsHost host, @NonNull String interfaceName,
                      @NonNull Handler handler) {
        this.host = host;
        this.interfaceName = interfaceName;
        this.handler = handler;
    }

    private void dispatchMessage(String message) {
        // The reply callback is empty, so any result the host produces is dropped.
        host.send(this, message, result -> {
        });
    }

    @JavascriptInterface
    public void postMessage(@NonNull final String message) {
        Runnable runnable = () -> dispatchMessage(message);
        // On the handler's own looper the message is dispatched inline; on any other thread it is
        // posted. Either way, host.send runs on that looper.
        if (handler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
