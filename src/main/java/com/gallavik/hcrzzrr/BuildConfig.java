package com.gallavik.hcrzzrr;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.gzcc.xyxb233";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "anythinkRangerPro";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.1";
  // Fields from product flavor: anythinkRangerPro
  public static final String FLAVOR_VERSION = "pro";
  public static final String FLAVOR_PROMO = "ranger";
  public static final String FLAVOR_AD = "anythink";
}
