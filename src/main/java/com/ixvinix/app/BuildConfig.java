package com.ixvinix.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.ixvinix.app";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.2.2";
  public static final String API_BASE_URL = System.getProperty("api.base.url", "https://api.backend.example");
}
