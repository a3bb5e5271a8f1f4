package com.weltavel.appmarket;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.weltavel.appmarket";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.0.2";
  public static final String AUTH_KEY_PARAM = "&authKey=YOUR_AUTH_KEY";
  public static final String CLIENT_ID_PARAM = "?clientID=YOUR_CLIENT_ID";
  public static final String EMPTY_SUFFIX = "";
  public static final String IMAGE_BASE_URL = "https://orderimg.market.example/";
  public static final String API4_BASE_URL = "https://api4.market.example";
  public static final String API_BASE_URL = "https://api.market.example";
}
