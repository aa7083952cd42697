/*
 * Compile-time switches for test mode and image loading, both set to true.
 */
package com.elrinex.app.taiji.constants;

public class DebugConfig {
    public static final boolean IS_TEST = true;
    public static final boolean IS_LOAD_IMAGE = true;
}
