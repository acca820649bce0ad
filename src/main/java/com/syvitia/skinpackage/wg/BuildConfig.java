package com.syvitia.skinpackage.wg;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syvitia.skinpackage.gm.skin_night";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "skin_night";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "4841035";
}
