package by.cyleza.marketplace;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "by.cyleza.marketplace";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 41;
  public static final String VERSION_NAME = "3.9";
}
