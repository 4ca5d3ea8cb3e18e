package com.obvolix.lib.exceptions;

/**
 * Thrown when an action is requested while demo mode is enabled. Only the implicit no-argument
 * constructor exists, so getMessage returns null.
 */
public class DemoModeException extends Exception {
  private static final long serialVersionUID = 1L;
}
