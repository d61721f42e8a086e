package com.torneno.suiteapi.common.exceptions;

/**
 * Saving would exceed the storage limit.
 */
public class StorageLimitException extends AppianException {
  private static final long serialVersionUID = 1L;
}
