package com.torneno.suiteapi.common.exceptions;

/**
 * The requested operation is not allowed on the item in its current state.
 */
public class InvalidOperationException extends AppianException {
  private static final long serialVersionUID = 1L;

  public InvalidOperationException() {
  }
}
