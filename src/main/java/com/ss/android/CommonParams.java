/*
 * Process-wide static holder for the app name, package name and channel. Each setter ignores
 * values that StringUtils2.isEmpty reports as empty and values equal to the current one, so once
 * set, a value can be replaced but never cleared.
 */
package com.ss.android;

import com.bytedance.common.utility.StringUtils2;

public class CommonParams {

  private static String appName;
  private static String packageName;
  private static String channel;

  public static void setAppName(String name) {
    if (!StringUtils2.isEmpty(name) && !name.equals(appName)) {
      appName = name;
    }
  }

  public static void setPackageName(String name) {
    if (!StringUtils2.isEmpty(name) && !name.equals(packageName)) {
      packageName = name;
    }
  }

  public static void setChannel(String name) {
    if (!StringUtils2.isEmpty(name) && !name.equals(channel)) {
      channel = name;
    }
  }

  public static String getAppName() {
    return appName;
  }

  public static String getPackageName() {
    return packageName;
  }

  public static String getChannel() {
    return channel;
  }

}
