/*
 * Used by PersistedDecisionTable when saving hits invalid content; overrides the general persisted
 * error code with the not-found one.
 */
package com.torneno.rules.dt;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class PersistedNotFoundException extends PersistedException {
  private static final ErrorCode errorCode = ErrorCode.PERSISTED_NOT_FOUND;

  public PersistedNotFoundException(Persisted<?> persisted, Throwable cause) {
    super(persisted, cause);
  }
  
  @Override
  public ErrorCode getErrorCode() {
    return errorCode;
  }
}
