// Stand-in for the Flutter engine's texture registry, handed to each plugin's binding; nothing in
// the app draws textures.
package io.flutter.view;

/**
 * Empty class here; Flutter's is an interface that creates textures.
 */
public class TextureRegistry {
}
