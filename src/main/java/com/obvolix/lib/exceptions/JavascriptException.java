/*
 * Exception whose message is the given Javascript error text with the prefix "Exception in
 * Javascript: " added in front.
 */
package com.obvolix.lib.exceptions;

/**
 * Thrown when an exception occurs in Javascript
 */
public class JavascriptException extends Exception {
  private static final String TAG = JavascriptException.class.getCanonicalName();

  private static final String KEY_MESSAGE = "message";
  private static final String KEY_STACK = "stack";

  public JavascriptException(String exception) {
    super("Exception in Javascript: " + exception);
  }
}
