package com.torneno.suiteapi.common.exceptions;

/**
 * The user lacks the privileges the operation needs.
 */
public class PrivilegeException extends AppianException {
  private static final long serialVersionUID = 1L;

  public PrivilegeException() {
  }
}
