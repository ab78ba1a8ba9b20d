/*
 * A final class that holds a private SdkConfig reference and has a private static init method.
 */
package talrinex.android.sdk;

public final class ConfigHolder {
  private SdkConfig config;

  private static void init() {
  }
}
