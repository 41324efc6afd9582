/*
 * Hosts answer each bridged message through the given string ValueCallback.
 */
package app.core;

import android.webkit.ValueCallback;

import androidx.annotation.NonNull;

/**
 * 接收 {@link JsBridge} 转来的消息
 */
public interface JsHost {
    void send(@NonNull JsBridge bridge, @NonNull String message, @NonNull ValueCallback<String> reply);
}
