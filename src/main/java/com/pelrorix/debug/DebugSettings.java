/*
 * Compile-time switches, each set to false. Because they are static final boolean constants, javac
 * can leave code under if tests on them out of the compiled classes while they stay false.
 */
package com.pelrorix.debug;

public class DebugSettings {

    public static final boolean TRACE = false;

    public static final boolean DEBUG = false;

    public static final boolean DISABLE_CAMERA = false;

    public static final boolean USE_COARSE_LOCATION = false;

    public static final boolean USE_STATIC_LOCATION = false;

    public static final boolean LOG_TEXTURES = false;

    public static final boolean LOG_ORIENTATION = false;

    public static final boolean LOG_RADAR_DOTS = false;

    public static final boolean SKIP_IMAGE_STORAGE = false;

    public static final boolean USE_FILE_LOG = false;

    public static final boolean SHORT_SOB_EXPIRATION = false;

    public static final boolean LOG_LOBS = false;

    public static final boolean LOG_REQUEST_URL = false;

    public static final boolean SHORT_IMAGE_EXPIRATION = false;
}
