package com.obvolix.lib.exceptions;

/**
 * Thrown when there is no active network connection.
 */
public class NoNetworkConnection extends Exception {
}
