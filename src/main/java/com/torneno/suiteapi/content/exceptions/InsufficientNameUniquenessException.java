package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

/**
 * Another item already has this name where names must be unique.
 */
public class InsufficientNameUniquenessException extends AppianException {
  private static final long serialVersionUID = 1L;
}
