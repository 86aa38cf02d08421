package com.bratelin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bratelin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "myapp";
  public static final int VERSION_CODE = 205;
  public static final String VERSION_NAME = "2.7.0";

  public static final Boolean IS_DEVELOPER_MODE = false;
}
