/*
 * FlutterPlugin implementation whose attach and detach callbacks do nothing.
 */
package app.core;

import androidx.annotation.NonNull;

/**
 * NOOP = No Operation
 * 无操作的插件
 */
public class NoOpFlutterPlugin implements FlutterPlugin {

    @Override
    public void onAttachedToEngine(@NonNull Binding binding) {
        // NOOP
    }

    @Override
    public void onDetachedFromEngine(@NonNull Binding binding) {
        // NOOP
    }
}
