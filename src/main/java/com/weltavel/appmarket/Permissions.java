/*
 * Holds the name of the custom permission used for push message delivery.
 */
package com.weltavel.appmarket;

public final class Permissions {
  public static final class JPushPermission {
    public static final String MESSAGE_PERMISSION = "com.weltavel.appmarket.permission.JPUSH_MESSAGE";
  }
}
