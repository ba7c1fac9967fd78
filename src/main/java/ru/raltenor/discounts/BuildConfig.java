package ru.raltenor.discounts;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "ru.raltenor.discounts";
  public static final String BUILD_TYPE = "release";
  public static final String IB_MOBILE_BASE_URL = "https://www.bank.example/ibMobile/";
  public static final long CLEAR_CACHE_TIME = 604800000;
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
