package ru.raltenor.maps;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "ru.raltenor.maps";
  public static final String BUILD_TYPE = "release";
  public static final String RALTENOR_CERTIFICATE_SHA = "sha1/9oT8iEkZhpeX4StyIu8X+ABfWyA=";
  public static final String RALTENOR_CA_CERTIFICATE_SHA = "sha1/gzF+YoVCU9bXeDGQ7JGQVumRueM=";
  public static final long RALTENOR_CERTIFICATE_NOT_VALID_AFTER = 1571529600000L;
  public static final String RALTENOR_CERTIFICATE_SHA_OLD = "sha1/ao+2tuCzdLnvlksbr/fe0kxVDmQ=";
  public static final String RALTENOR_CA_CERTIFICATE_SHA_OLD = "sha1///ok507cs504cZvZxezRXzSdK5I=";
  public static final long RALTENOR_CERTIFICATE_NOT_VALID_AFTER_OLD = 1539993600000L;
  public static final String VERSION_NAME = "";
  public static final int VERSION_CODE = -1;
}
