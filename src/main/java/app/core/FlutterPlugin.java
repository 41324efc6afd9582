/*
 * Defines the callbacks a plugin receives when it is attached to and detached from a Flutter
 * engine. Both callbacks receive a Binding. Binding is built with the application context, a
 * binary messenger, a platform view registry and a resource resolver, and returns them through its
 * getters.
 */
package app.core;

import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

/**
 * 插件接口
 * 当插件连接到Flutter引擎并提供了binding对象,以及断开引擎时,进行通知
 */
public interface FlutterPlugin {
    /**
     * Receives a Binding of the same type that attach was given.
     */
    void onDetachedFromEngine(@NonNull Binding binding);

    void onAttachedToEngine(@NonNull Binding binding);

    /**
     * 资源解析
     */
    interface Resolver {
        /**
         * Maps an input string to a resolved string. The rule for resolving is left to the
         * implementation.
         */
        String resolve(@NonNull String str);
    }

    /**
     * 插件连接到引擎时提供的上下文以及其他服务
     */
    class Binding {
        /**
         * All fields are final, so a Binding cannot be repointed after it is constructed.
         */
        private final Context context;
        private final BinaryMessenger binaryMessenger;
        private final PlatformViewRegistry platformViewRegistry;
        private final Resolver resolver;

        /**
         * Each stored argument is kept as the same reference, and the getters return exactly those
         * objects.
         */
        public Binding(@NonNull Context applicationContext, @NonNull DartExecutor dartExecutor,
                       @NonNull BinaryMessenger binaryMessenger, @NonNull TextureRegistry textureRegistry,
                       @NonNull PlatformViewRegistry platformViewRegistry,
                       @NonNull Resolver resolver) {
            this.context = applicationContext;
            this.binaryMessenger = binaryMessenger;
            this.platformViewRegistry = platformViewRegistry;
            this.resolver = resolver;
        }

        /**
         * Returns the {@link Context} given to this binding.
         */
        @NonNull
        public Context getContext() {
            return context;
        }

        /**
         * Returns the {@link BinaryMessenger} given to this binding.
         */
        @NonNull
        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }

        /**
         * Returns the {@link Resolver} given to this binding.
         */
        @NonNull
        public Resolver getResolver() {
            return resolver;
        }

        /**
         * Returns the platform view registry given to this binding.
         */
        @NonNull
        public PlatformViewRegistry getPlatformViewRegistry() {
            return platformViewRegistry;
        }
    }
}
