package com.obvolix.lib.exceptions;

/**
 * Thrown when Push Notifications were requested but are not supported.
 */
public class PushNotificationNotSupported extends Exception {
  private static final String TAG = PushNotificationNotSupported.class.getCanonicalName();

  public PushNotificationNotSupported() {
    // The message is fixed, and no cause can be attached.
    super("Push Notification not supported on this device");
  }
}
