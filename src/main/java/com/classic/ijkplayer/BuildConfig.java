package com.classic.ijkplayer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.classic.ijkplayer";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "all32";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "0.6.3";
}
