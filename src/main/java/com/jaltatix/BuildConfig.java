package com.jaltatix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.radiotrunk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "RadioTrunk";
  public static final int VERSION_CODE = 958;
  public static final String VERSION_NAME = "9.5.8";
  public static final Integer VersionType = 20;
  public static final Integer ChildVersionType = 0;
  public static final Boolean IsCN = true;
}
