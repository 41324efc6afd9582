/*
 * Holds one integer resource id, assigned once in a static initializer.
 */
package com.miraria.punch_native_plugin;

public final class PluginResourceIds {

    public static final int resId;

    static {
        resId = 2131689566;
    }
}
