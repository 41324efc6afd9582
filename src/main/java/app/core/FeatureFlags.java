/*
 * Process-wide mutable switches, each false until code sets it.
 */
package app.core;

public class FeatureFlags {
    public static boolean loggingEnabled;
    public static boolean trackingEnabled;
    public static boolean debugMode;
}
