package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

/**
 * The content is locked by another user.
 */
public class NotLockOwnerException extends AppianException {
  private static final long serialVersionUID = 1L;
}
