// Stand-in for the Flutter engine's platform view registry, handed to each plugin's binding;
// nothing in the app registers platform views.
package io.flutter.plugin.platform;

/**
 * Empty class here; Flutter's is an interface with registerViewFactory.
 */
public class PlatformViewRegistry {
}
