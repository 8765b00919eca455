package com.talritro.zombie.infection;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.talritro.zombie.infection";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "releaseProd";
    public static final int VERSION_CODE = 65;
    public static final String VERSION_NAME = "1.23.0";
}
