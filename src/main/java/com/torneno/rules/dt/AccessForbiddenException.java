/*
 * Exception for a persisted object that cannot be accessed; it keeps the object and the cause and
 * always reports the access-forbidden error code.
 */
package com.torneno.rules.dt;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class AccessForbiddenException extends PersistedException {

  private static final ErrorCode errorCode = ErrorCode.PERSISTED_ACCESS_FORBIDDEN;

  public AccessForbiddenException(Persisted<?> persisted, Throwable cause) {
    super(persisted, cause);
  }

  @Override
  public ErrorCode getErrorCode() {
    return errorCode;
  }
}
