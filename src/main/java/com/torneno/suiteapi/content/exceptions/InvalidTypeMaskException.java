package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

/**
 * The type mask names no content type.
 */
public class InvalidTypeMaskException extends AppianException {
  private static final long serialVersionUID = 1L;
}
