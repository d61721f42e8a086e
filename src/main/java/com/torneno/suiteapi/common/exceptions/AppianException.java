package com.torneno.suiteapi.common.exceptions;

import java.util.Locale;

/**
 * Checked exception of the platform. It carries an ErrorCode and the arguments of that code's
 * message; subclasses may report their own code and arguments by overriding the getters.
 */
public class AppianException extends Exception {
  private static final long serialVersionUID = 1L;

  private final ErrorCode errorCode;
  private final Object[] errorCodeArguments;

  public AppianException() {
    this(null, null, new Object[0]);
  }

  public AppianException(Throwable cause) {
    this(null, cause, new Object[0]);
  }

  public AppianException(ErrorCode errorCode, Object... errorCodeArguments) {
    this(errorCode, null, errorCodeArguments);
  }

  public AppianException(ErrorCode errorCode, Throwable cause, Object... errorCodeArguments) {
    super(cause);
    this.errorCode = errorCode;
    this.errorCodeArguments = errorCodeArguments == null ? new Object[0] : errorCodeArguments;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }

  public Object[] getErrorCodeArguments(Locale targetLocale) {
    return errorCodeArguments;
  }

  /**
   * The code's message prefixed with the code, or the cause's text when there is no code.
   */
  public String getLocalizedMessageWithErrorCode(Locale targetLocale) {
    ErrorCode code = getErrorCode();
    if (code == null) {
      return getCause() == null ? null : getCause().toString();
    }
    return code.name() + ": " + code.getMessage(targetLocale, getErrorCodeArguments(targetLocale));
  }

  @Override
  public String getMessage() {
    return getLocalizedMessageWithErrorCode(Locale.getDefault());
  }
}
