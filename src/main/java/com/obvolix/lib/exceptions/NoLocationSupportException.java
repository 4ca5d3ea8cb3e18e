package com.obvolix.lib.exceptions;

/**
 * Thrown when no location support is detected.
 */
public class NoLocationSupportException extends Exception {
}
