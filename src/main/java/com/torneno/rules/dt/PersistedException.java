/*
 * Base failure for a persisted object, keeping the object so it and the cause's text can fill the
 * error message.
 */
package com.torneno.rules.dt;

import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.Locale;

public class PersistedException extends AppianException {
  private static final ErrorCode errorCode = ErrorCode.PERSISTED_ERROR;
  private final Persisted<?> persisted;

  public PersistedException(Persisted<?> persisted, Throwable cause) { 
    super(cause);
    this.persisted = persisted;
  }
  
  @Override
  public Object[] getErrorCodeArguments(Locale targetLocale) {
    Throwable cause = super.getCause();
    String causeMsg;
    // An AppianException cause gives its localized message with code; any other cause is
    // concatenated, so a missing one gives "null".
    if(cause instanceof AppianException) {
      AppianException ae = (AppianException) cause;
      causeMsg = ae.getLocalizedMessageWithErrorCode(targetLocale);
    } else {
      causeMsg = cause + "";
    }
    return new Object[] {persisted, causeMsg};
  }

  @Override
  public ErrorCode getErrorCode() {
    return errorCode;
  }
  
  public Persisted<?> getPersisted() {
    return persisted;
  }
}
