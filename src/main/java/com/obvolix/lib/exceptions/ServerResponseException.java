package com.obvolix.lib.exceptions;

/**
 * Thrown when a network request fails due to the server returning an error response.
 */
public class ServerResponseException extends Exception {
  private static final long serialVersionUID = 1L;
  private String uniqueName;
  private String reason;

  public ServerResponseException(String reason, String uniqueName) {
    super(reason);
    this.uniqueName = uniqueName;
    this.reason = reason;
  }

  @Override
  public String getMessage() {
    // Replaces the plain reason passed to super. Example: uniqueName "login" and reason "timeout"
    // give "Failed Request login. timeout".
    return String.format("Failed Request %s. %s", uniqueName, reason);
  }

  public String getUniqueName() {
    return uniqueName;
  }
}
