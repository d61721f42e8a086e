/*
 * Unchecked counterpart of AppianException: it keeps an error code and its arguments, and builds
 * the message only when asked.
 */
package com.torneno.suiteapi.common.exceptions;

import java.util.Locale;

/**
 * Unchecked exception of the platform, carrying an ErrorCode and its message arguments.
 */
public class AppianRuntimeException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  private final ErrorCode errorCode;
  private final Object[] errorCodeArguments;

  public AppianRuntimeException(ErrorCode errorCode, Object[] errorCodeArguments) {
    this.errorCode = errorCode;
    this.errorCodeArguments = errorCodeArguments == null ? new Object[0] : errorCodeArguments;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }

  @Override
  public String getMessage() {
    // Gives "CODE: text", with the text from the bundle in the default locale, or the code's name
    // and arguments when the bundle lacks it.
    return errorCode.name() + ": " + errorCode.getMessage(Locale.getDefault(), errorCodeArguments);
  }
}
