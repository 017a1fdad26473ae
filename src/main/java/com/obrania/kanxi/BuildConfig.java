package com.obrania.kanxi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  // 打印日志
  public static final boolean LOG_DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.obrania.kanxi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "arm64V8aKanxi";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "2.1.5";
  public static final String abiFilters = "arm64-v8a";
  //包名
  public static final String myPackgeName = "com.obrania.kanxi";
  public static final int targetSdkVersion = 26;
}
