package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

/**
 * A folder cannot be moved into itself or into a folder below it.
 */
public class IllegalRecursionException extends AppianException {
  private static final long serialVersionUID = 1L;
}
