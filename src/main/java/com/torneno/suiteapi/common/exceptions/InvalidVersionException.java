package com.torneno.suiteapi.common.exceptions;

/**
 * The requested version of an item does not exist.
 */
public class InvalidVersionException extends AppianException {
  private static final long serialVersionUID = 1L;

  public InvalidVersionException() {
  }
}
