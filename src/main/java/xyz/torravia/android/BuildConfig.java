package xyz.torravia.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "xyz.torravia.native.x3";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 1000012;

  public static final String VERSION_NAME = "1.0.12";

  // Field from build type: release
  public static final boolean NSO_STAGING = false;
}
