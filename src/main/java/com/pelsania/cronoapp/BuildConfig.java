package com.pelsania.cronoapp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean ENABLE_TRACKING = Boolean.parseBoolean("true");
  public static final boolean ENABLE_LOGS = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.pelsania.cronoapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 82;
  public static final String VERSION_NAME = "";
}
