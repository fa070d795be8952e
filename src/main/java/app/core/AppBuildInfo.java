/*
 * Fixed build metadata: application id, build type, debug flag, and version code and name.
 */
package app.core;

public final class AppBuildInfo {
  public static final String APPLICATION_ID = "net.example.simplesleeptimer";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.13";
}
