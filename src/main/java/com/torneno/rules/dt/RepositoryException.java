/*
 * Failure to retrieve a stored object by id, whose error message arguments are the id as text and
 * the cause's text.
 */
package com.torneno.rules.dt;

import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.Locale;

public class RepositoryException extends AppianException {
  private static final ErrorCode errorCode = ErrorCode.REPOSITORY_ERROR;
  private final Long id;

  public RepositoryException(Long id, Throwable cause) { 
    super(cause);
    this.id = id;
  }
  
  @Override
  public Object[] getErrorCodeArguments(Locale targetLocale) {
    Throwable cause = super.getCause();
    String causeMsg;
    if(cause instanceof AppianException) {
      AppianException ae = (AppianException) cause;
      causeMsg = ae.getLocalizedMessageWithErrorCode(targetLocale);
    }
    else causeMsg = cause + "";
    // The id is converted with toString, so a null id fails here; the cause is handled as in
    // PersistedException, a missing one becoming "null".
    return new Object[] {id.toString(), causeMsg};
  }

  @Override
  public ErrorCode getErrorCode() {
    return errorCode;
  }
  
  public Long getId() {
    return id;
  }
}
