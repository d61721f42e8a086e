package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

/**
 * The content does not exist or has been deleted.
 */
public class InvalidContentException extends AppianException {
  private static final long serialVersionUID = 1L;
}
