/*
 * Holds a single resource ID, assigned in a static initializer.
 */
package app.core;

/**
 * 资源 ID
 */
public final class ResourceIds {

    public static final int resId;

    static {
        resId = 2131296450;
    }
}
