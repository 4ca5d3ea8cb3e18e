/*
 * Carries a single method name string, set at construction and returned unchanged by
 * getMethodName.
 */
package com.obvolix.lib.database.events;

public class DatabaseRequestComplete {
  private static final String TAG = DatabaseRequestComplete.class.getCanonicalName();
  private String methodName;

  public DatabaseRequestComplete(String methodName) {
    this.methodName = methodName;
  }

  public String getMethodName() {
    return methodName;
  }
}
