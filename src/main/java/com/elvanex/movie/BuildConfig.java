package com.elvanex.movie;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.elvanex.movie";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 72;
  public static final String VERSION_NAME = "2.3.9";
  public static final String MOVIE_DB_API_KEY = "YOUR_MOVIE_DB_API_KEY";
  public static final String API_KEY = "YOUR_API_KEY";
}
