/*
 * Wraps a save failure for a persisted object whose name is not unique, always reporting the
 * not-unique error code.
 */
package com.torneno.rules.dt;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class NameUniquenessException extends PersistedException {
  private static final ErrorCode errorCode = ErrorCode.PERSISTED_NAME_NOT_UNIQUE;

  public NameUniquenessException(Persisted<?> persisted, Throwable cause) {
    super(persisted, cause);
  }

  @Override
  public ErrorCode getErrorCode() {
    return errorCode;
  }
}
