package it.drasator.hitstars;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "it.drasator.hitstars";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "hitstarsFlavor";
  public static final int VERSION_CODE = 153;
  public static final String VERSION_NAME = "1.0";
}
