package com.zalmevik.multiscreen.screenhelper;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.pelvalor.ru.screenhelper";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.09.00.025.0";
  public static final int VERSION_CODE = 409000250;
  public static final boolean IS_SUPPORT_SCREEN_CHECK = true;
}
