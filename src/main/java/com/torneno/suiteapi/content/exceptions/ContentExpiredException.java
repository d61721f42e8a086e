/*
 * Exception signalling that the content has expired; it adds nothing to AppianException.
 */
package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

/**
 * The content has expired.
 */
public class ContentExpiredException extends AppianException {
  private static final long serialVersionUID = 1L;
}
