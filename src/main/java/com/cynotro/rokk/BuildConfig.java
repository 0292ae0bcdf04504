package com.cynotro.rokk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cynotro.rokk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rokk";
  public static final int VERSION_CODE = 4020016;
  public static final String VERSION_NAME = "4.2.0";
  public static final boolean ENABLE_FEATURE = false;
}
