/*
 * Compile-time constants for this build: its application id, a release build type with the debug
 * and logging flags off, and the version code and name.
 */
package cc.dranevan.lpty;

public final class AppBuildInfo {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cc.dranevan.lpty";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10031;
  public static final String VERSION_NAME = "1.0.3";
  public static final boolean ENABLE_LOGGING = false;
}
