// Stand-in for the Flutter engine (io.flutter.embedding.engine.FlutterEngine): no registry serves
// it. It attaches the app's plugins with their bindings, hands them the activity, and passes the
// activity's results on to the listeners they add. No Dart code runs.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import app.core.FlutterPlugin;
import app.core.SystemChannelSender;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final FlutterPlugin.Binding pluginBinding;
    private final SystemChannelSender systemChannel = new SystemChannelSender(dartExecutor);
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final List<PluginRegistry.ActivityResultListener> activityResultListeners = new ArrayList<>();
    private final List<PluginRegistry.RequestPermissionsResultListener> permissionsResultListeners = new ArrayList<>();
    private ActivityPluginBinding activityBinding;

    public FlutterEngine(Context context) {
        pluginBinding = new FlutterPlugin.Binding(context.getApplicationContext(), dartExecutor, dartExecutor,
                new TextureRegistry(), new PlatformViewRegistry(), path -> "flutter_assets/" + path);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public SystemChannelSender getSystemChannel() {
        return systemChannel;
    }

    /**
     * Attaches the plugin to this engine, and to the activity when one is attached.
     */
    public void addPlugin(FlutterPlugin plugin) {
        // Unlike Flutter's plugin registry, which ignores a plugin whose class is already
        // registered, this stub adds and attaches that class again.
        plugins.add(plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (activityBinding != null && plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    public void attachToActivity(final Activity activity) {
        activityBinding = new ActivityPluginBinding() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
                activityResultListeners.add(listener);
            }

            @Override
            public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
                permissionsResultListeners.add(listener);
            }
        };
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    public void detachFromActivity() {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        activityBinding = null;
        activityResultListeners.clear();
        permissionsResultListeners.clear();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        for (PluginRegistry.ActivityResultListener listener : new ArrayList<>(activityResultListeners)) {
            handled |= listener.onActivityResult(requestCode, resultCode, data);
        }
        return handled;
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean handled = false;
        for (PluginRegistry.RequestPermissionsResultListener listener : new ArrayList<>(permissionsResultListeners)) {
            handled |= listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        return handled;
    }

    /**
     * Flutter's destroy also detaches plugins from the activity first; this stub only detaches
     * them from the engine.
     */
    public void destroy() {
        for (FlutterPlugin plugin : plugins) {
            plugin.onDetachedFromEngine(pluginBinding);
        }
        plugins.clear();
    }
}
