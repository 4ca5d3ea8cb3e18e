package com.obvolix.lib.exceptions;

/**
 * Thrown when an action is requested while demo mode is enabled.
 */
public class DemoModeException extends Exception {
  /**
   * Only the implicit no-argument constructor exists, so getMessage returns null.
   */
  private static final long serialVersionUID = 1L;
}
