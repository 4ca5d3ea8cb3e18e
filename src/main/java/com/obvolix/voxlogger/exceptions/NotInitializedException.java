/*
 * Checked exception that carries only a message; it signals that required setup state is missing.
 */
package com.obvolix.voxlogger.exceptions;

public class NotInitializedException extends Exception {

    public NotInitializedException(String message) {
        super(message);

    }
}
