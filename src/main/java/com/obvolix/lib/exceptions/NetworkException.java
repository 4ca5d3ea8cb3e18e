package com.obvolix.lib.exceptions;

/**
 * Thrown when a network request fails unexpectedly.
 */
public class NetworkException extends Exception {
  private static final String TAG = NetworkException.class.getCanonicalName();

  public NetworkException(Exception e) {
    // Keeps only the message of e; a null e throws NullPointerException.
    super(e.getMessage());
  }
}
